/*
 * Handles the exit button by saving the window state and then posting the stop-services and exit
 * events.
 */
package app.mainwindow;

import app.core.events.RequestGracefulExitEvent;
import app.core.events.StopServicesEvent;
import app.util.AppEventBus;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Saves the window state, then asks the services to stop and the program to end, as the Mac
 * menu's Close does.
 */
final class ExitButtonHandler implements EventHandler<ActionEvent> {
	private final MainStage stage;

	ExitButtonHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(ActionEvent event) {
		// The state is saved before either event is posted, so it is stored whatever the exit
		// handling does next.
		stage.saveWindowState();
		AppEventBus.getInstance().post(new StopServicesEvent());
		AppEventBus.getInstance().post(new RequestGracefulExitEvent());
	}
}

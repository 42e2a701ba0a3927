/*
 * Each press of the minimize button iconifies the main window; RestoreWindowTask clears that flag
 * again.
 */
package app.mainwindow;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class MinimizeButtonHandler implements EventHandler<ActionEvent> {
	private final MainStage stage;

	MinimizeButtonHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(ActionEvent event) {
		stage.setIconified(true);
	}
}

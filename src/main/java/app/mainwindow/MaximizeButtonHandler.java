/*
 * Hands each press of the maximize button to MainStage.toggleMaximize, the same call that a double
 * click on the title bar makes.
 */
package app.mainwindow;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

final class MaximizeButtonHandler implements EventHandler<ActionEvent> {
	private final MainStage stage;

	MaximizeButtonHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(ActionEvent event) {
		stage.toggleMaximize();
	}
}

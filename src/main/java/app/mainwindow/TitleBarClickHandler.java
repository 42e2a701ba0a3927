/*
 * Mouse handler for the title bar; single clicks and buttons other than the primary one do
 * nothing.
 */
package app.mainwindow;

import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * A double click on the title bar toggles maximize.
 */
final class TitleBarClickHandler implements EventHandler<MouseEvent> {
	private final MainStage stage;

	TitleBarClickHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(MouseEvent event) {
		// Only a click count of exactly 2 toggles, so the third click of a triple click does not
		// toggle the window back.
		if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2) {
			stage.toggleMaximize();
		}
	}
}

/*
 * Stores the press point relative to the window's corner for DragHandler: a press at screen x 500
 * on a window at x 420 saves an offset of 80.
 */
package app.mainwindow;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Remembers where in the window the title bar was pressed.
 */
final class DragPressHandler implements EventHandler<MouseEvent> {
	private final MainStage stage;

	DragPressHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(MouseEvent event) {
		stage.dragOffsetX = event.getScreenX() - stage.getX();
		stage.dragOffsetY = event.getScreenY() - stage.getY();
	}
}

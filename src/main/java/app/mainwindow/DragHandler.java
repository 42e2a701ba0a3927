/*
 * Places the window at the mouse's screen point minus the offset saved on press: with an offset of
 * 80 and the mouse at x 600, the window moves to x 520.
 */
package app.mainwindow;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/**
 * Moves the window with the mouse, keeping the offset of the press.
 */
final class DragHandler implements EventHandler<MouseEvent> {
	private final MainStage stage;

	DragHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(MouseEvent event) {
		stage.setX(event.getScreenX() - stage.dragOffsetX);
		stage.setY(event.getScreenY() - stage.dragOffsetY);
	}
}

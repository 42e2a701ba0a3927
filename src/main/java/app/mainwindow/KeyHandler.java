/*
 * Key events with any code other than F5 pass through untouched, and the handler never consumes
 * the event.
 */
package app.mainwindow;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * F5 reloads the current tab.
 */
final class KeyHandler implements EventHandler<KeyEvent> {
	private final MainStage stage;

	KeyHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(KeyEvent event) {
		if (event.getCode() == KeyCode.F5) {
			stage.refreshTab();
		}
	}
}

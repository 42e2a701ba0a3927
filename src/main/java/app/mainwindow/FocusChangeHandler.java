/*
 * Listens to the window's focus property and calls saveWindowState whenever focus turns false;
 * gaining focus does nothing.
 */
package app.mainwindow;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Saves the window state when the window loses the focus.
 */
final class FocusChangeHandler implements ChangeListener<Boolean> {
	private final MainStage stage;

	FocusChangeHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean focused) {
		if (!focused) {
			stage.saveWindowState();
		}
	}
}

/*
 * Both hooks do nothing here, so a tab overrides only those it needs.
 */
package app.mainwindow;

import javafx.scene.layout.VBox;

/**
 * The content of a tab. MainStage calls refresh to show fresh data and unload before it drops
 * the panel.
 */
public class BaseTab extends VBox {
	public void refresh() {
	}

	public void unload() {
	}
}

/*
 * Starts the program as though on a Mac and checks the startup dialog, the menu bar as the root's
 * first child, the window buttons on the left, and that the first menu item shows the hidden
 * window again.
 */
package app.mainwindow;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import app.macos.ui.StartupDialog;
import javafx.application.Platform;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.*;

class MacTest extends FxTest {
	@Test
	void onAMacTheStartShowsTheHintTheMenuAndTheButtonsOnTheLeft() throws Exception {
		prepare();
		// the toolkit starts as this machine's, then the program's own code sees a Mac
		Platform.startup(() -> {});
		System.setProperty("os.name", "Mac OS X");
		launch();
		assertEquals(1, windows(StartupDialog.class).size());
		MenuBar bar = (MenuBar) ((StackPane) stage.getScene().getRoot()).getChildren().get(0);
		HBox left = (HBox) ((BorderPane) find(".generalTitleBar")).getLeft();
		assertTrue(left.getChildren().get(0).getStyleClass().contains("exitButtonMac"));
		// Xvfb has no system tray, so the tray icon is skipped and said so.
		assertTrue(logged("No system tray"));
		// Hiding the window first means only the menu item can make isShowing true again.
		run(stage::hide);
		run(() -> bar.getMenus().get(0).getItems().get(0).fire());
		waitFor("restored", stage::isShowing);
	}
}

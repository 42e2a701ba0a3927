/*
 * Checks a first start of the program, with all tests sharing one running stage. The checks cover
 * the window size and texts, the six-step tutorial overlay, dragging the title bar, maximizing and
 * minimizing, and tab unloading with an F5 reload.
 */
package app.mainwindow;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.*;

import app.tabs.states.GlobalStatesPanel;
import javafx.event.*;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.*;
import javafx.scene.input.*;
import javafx.scene.layout.*;

class MainWindowTest extends FxTest {
	@BeforeAll
	static void firstStart() throws Exception {
		start();
	}

	@Test
	void firstStartOpensTheWindowWithTabsAndNetworkBar() throws Exception {
		assertEquals(List.of(1143.0, 670.0), List.of(stage.getWidth(), stage.getHeight()));
		assertTrue(fx(() -> texts(stage.getScene().getRoot())).containsAll(List.of("DECK PANEL - v1.0.0", "not connected")));
		assertEquals(List.of("Pages", "Global States", "Global Events", "Flow Templates", "Asset Gallery", "Guides", "Logs"),
				tabs().getTabs().stream().map(Tab::getText).toList());
	}

	@Test
	void firstStartRunsTheTutorialStepByStep() throws Exception {
		// The overlay is the root StackPane's second child, and it must be detached once the last
		// step's button is fired.
		StackPane overlay = (StackPane) ((StackPane) stage.getScene().getRoot()).getChildren().get(1);
		List<String> titles = new ArrayList<>();
		for (int step = 0; step < 6; step++) {
			Region box = (Region) overlay.getChildren().get(0);
			titles.add(texts(box).get(0));
			// Steps 0 and 5 are centered and the others sit at the top left, with step 1 moved by
			// 100 and 130.
			assertEquals(step == 0 || step == 5 ? Pos.CENTER : Pos.TOP_LEFT, StackPane.getAlignment(box));
			if (step == 1) assertEquals(List.of(100.0, 130.0), List.of(box.getTranslateX(), box.getTranslateY()));
			// Firing the box's first button advances the tutorial, so the next pass reads the new
			// box from the overlay.
			run(() -> nodes(box, Button.class).get(0).fire());
		}
		assertEquals(List.of("Welcome to Deck Panel", "Pages", "Pages", "Premade buttons", "Updates", "All set"), titles);
		assertNull(overlay.getParent());
	}

	@Test
	void titleBarDragsMaximizesAndMinimizes() throws Exception {
		Node bar = find(".generalTitleBar");
		double x = stage.getX(), y = stage.getY();
		run(() -> {
			Event.fireEvent(bar, mouse(MouseEvent.MOUSE_PRESSED, x + 20, y + 10, 1, null));
			Event.fireEvent(bar, mouse(MouseEvent.MOUSE_DRAGGED, x + 120, y + 60, 1, null));
		});
		// Pressing at x+20, y+10 and dragging to x+120, y+60 moves the window by the pointer's
		// offset of 100 by 50.
		assertEquals(List.of(x + 100, y + 50), List.of(stage.getX(), stage.getY()));
		// Xvfb has no window manager, so only the requests to maximize and minimize can be seen here.
		run(() -> Event.fireEvent(bar, mouse(MouseEvent.MOUSE_CLICKED, 10, 10, 1, null)));
		assertFalse(stage.isMaximized());
		// On Windows the window is maximized by hand, and restoring gives back its width.
		String os = System.getProperty("os.name");
		// The Windows name holds only for the two double clicks below and is put back afterward.
		System.setProperty("os.name", "Windows 10");
		double width = stage.getWidth();
		run(() -> Event.fireEvent(bar, mouse(MouseEvent.MOUSE_CLICKED, 10, 10, 2, null)));
		// Maximizing by hand widens the stage to the screen, and the second double click restores
		// the width saved before.
		waitFor("screen width", () -> stage.getWidth() > width);
		run(() -> Event.fireEvent(bar, mouse(MouseEvent.MOUSE_CLICKED, 10, 10, 2, null)));
		waitFor("restored width", () -> stage.getWidth() == width);
		System.setProperty("os.name", os);
		run(() -> stage.setMaximized(false)); // no window manager confirms the restore
		// After the real name is put back, the double click goes through setMaximized, whose flag
		// can be read without a window manager.
		run(() -> Event.fireEvent(bar, mouse(MouseEvent.MOUSE_CLICKED, 10, 10, 2, null)));
		assertTrue(stage.isMaximized());
		run(() -> ((Button) find(".minButton")).fire());
		assertTrue(stage.isIconified());
	}

	@Test
	void switchingTabsUnloadsTheOldPanelAndF5ReloadsTheCurrentOne() throws Exception {
		Node states = tab(1).getCenter();
		assertNull(content(0));
		assertTrue(states instanceof GlobalStatesPanel);
		// An F5 press on the root makes the current tab build a new panel, so its center becomes a
		// different object.
		run(() -> Event.fireEvent(stage.getScene().getRoot(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)));
		assertNotSame(states, content(1).getCenter());
		// Selects Pages again so that later tests start from it.
		tab(0);
	}
}

/*
 * Starts the program with devTools on and one saved state, then checks the global tabs. These are
 * the states list, the events list fed by dev-tools menu items, the flows folder listing, the
 * guides, the logs and the sidebars' applied-state text.
 */
package app.mainwindow;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;

import org.junit.jupiter.api.*;

import app.core.devices.connection.DeviceManager;
import app.core.state.StateStore;
import javafx.event.Event;
import javafx.scene.control.*;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

class GlobalTabsTest extends FxTest {
	@BeforeAll
	static void startWithDevTools() throws Exception {
		prepare("devTools=true");
		write("profile/states.properties", "volume=7");
		start();
	}

	/** Loads the tab afresh and gives what its list shows. */
	static List<String> listed(int tab) throws Exception {
		// Going through tab 0 unloads the wanted tab's panel, so selecting the tab again builds a
		// new panel that rereads its files.
		tab(0);
		BorderPane pane = tab(tab);
		return fx(() -> {
			ListView<?> list = nodes(pane.getCenter(), ListView.class).get(0);
			// An empty list gives its placeholder's texts instead, so an empty folder yields the
			// placeholder message.
			return list.getItems().isEmpty() ? texts(list.getPlaceholder()) : list.getItems().stream().map(Object::toString).toList();
		});
	}

	@Test
	void statesAreListedAndABrokenFileStillLoadsTheTab() throws Exception {
		assertEquals(List.of("volume = 7"), listed(1));
		write("profile/states.properties", "broken=\\uZZZZ");
		assertEquals(List.of("volume = 7"), listed(1));
		assertTrue(logged("reloading states partly unsuccesfull"));
		// Restores the file, since all tests in this class share one running program.
		write("profile/states.properties", "volume=7");
	}

	@Test
	void twitchEventsAreListedNewestFirstAndSetTheirState() throws Exception {
		menu(".devToolsButton", "Twitch Bits (5)");
		menu(".devToolsButton", "Twitch Whisper (Deck_Panel)");
		List<String> events = listed(2);
		// Newest first means the whisper, fired second, is at index 0 and the bits event at index
		// 1.
		assertTrue(events.get(0).endsWith("WHISPER  Deck_Panel") && events.get(1).endsWith("BITS  5"));
		assertEquals("5", StateStore.getInstance().getStates().get("twitch_bits"));
		assertTrue(listed(1).contains("twitch_whisper = Deck_Panel"));
	}

	@Test
	void flowTemplatesListTheFlowsFolder() throws Exception {
		assertEquals(List.of("No flow templates"), listed(3));
		write("flows/intro.flow", "");
		assertEquals(List.of("intro.flow"), listed(3));
	}

	@Test
	void guidesOpenTheirAddress() throws Exception {
		ListView<?> list = nodes(tab(5).getCenter(), ListView.class).get(0);
		waitFor("cells", () -> !nodes(list, ListCell.class).isEmpty());
		run(() -> {
			list.getSelectionModel().select(0);
			for (ListCell<?> cell : nodes(list, ListCell.class)) {
				// Only empty cells and the cell showing that guide title get a click, so at most
				// that guide may open; the assert below checks that the get-started guide was not
				// opened.
				if (cell.isEmpty() || "Pages and cells".equals(cell.getItem())) Event.fireEvent(cell, mouse(MouseEvent.MOUSE_CLICKED, 5, 5, 1, null));
			}
		});
		waitFor("opened", () -> logged("Opened https://www.deck-panel.example/blog/post/tutorials/pages.php"));
		assertFalse(logged("get_started"));
	}

	@Test
	void logsListThisRun() throws Exception {
		assertTrue(listed(6).stream().anyMatch(l -> l.contains("Main Stage Initialized")));
	}

	@Test
	void actionDocsAndTheBenchmarkList() throws Exception {
		menu(".devToolsButton", "Generate Action Docs");
		Path docs = home.resolve("DeckPanel/temp/action_docs.md");
		waitFor("docs", () -> dialog(docs.toString()));
		assertTrue(Files.readString(docs).contains("- Main (4 x 2)"));
		// The benchmark list is read from the build output folder relative to the working
		// directory, so the project must already be compiled.
		assertTrue(Files.readString(Path.of("target/classes/META-INF/BenchmarkList")).contains("app._benchmarks.MainBenchmark"));
	}

	@Test
	void sidebarsShowTheAppliedState() throws Exception {
		for (int tab = 1; tab < 5; tab++) {
			BorderPane pane = tab(tab);
			// Runs for tabs 1 to 4 in turn: marking a change must show the send button, and
			// applying it must show the up-to-date text.
			DeviceManager.getInstance().markChanged();
			waitFor("not applied", () -> texts(pane.getRight()).contains("Send to devices"));
			DeviceManager.getInstance().applyChanges();
			waitFor("applied", () -> texts(pane.getRight()).contains("The devices have the latest pages."));
		}
	}
}

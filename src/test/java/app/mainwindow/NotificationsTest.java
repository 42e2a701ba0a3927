/*
 * Runs the program against a local HTTP server process that serves a version file, then checks
 * notifications. The checks cover the scheduled update check, the unread count and the popup, the
 * allow timeout, the manual update check and the settings-menu links. Tests 1 and 2 run in order
 * because the unread count of 2 in the second test includes the update notice that the first test
 * waits for.
 */
package app.mainwindow;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;

import org.junit.jupiter.api.*;

import app.core.common.MessageDialog;
import app.core.files.AppPaths;
import app.core.notifications.*;
import app.core.utilities.Pref;
import app.frames.VersionHistoryWindow;
import app.util.NotificationMessage;
import javafx.scene.Cursor;
import javafx.scene.control.*;
import javafx.stage.Stage;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NotificationsTest extends FxTest {
	static Process updateServer;
	static Path versions;

	@BeforeAll
	static void startWithTheStandInUpdateServer() throws Exception {
		prepare();
		versions = write("version.txt", "1.4.0\nBetter pages");
		// The server listens on the port after the program's own port and reads the version file
		// on every request, so check can change the answer by rewriting the file; the relative
		// path needs the project root as the working directory.
		updateServer = new ProcessBuilder("java", "stubs/StandInUpdateServer.java", port + 1 + "", versions.toString()).inheritIO().start();
		// The URL is set before start so that the scheduled check already asks this server.
		Pref.getInstance().setString("updateUrl", "http://127.0.0.1:" + (port + 1) + "/");
		start();
	}

	@AfterAll
	static void stopServer() {
		updateServer.destroy();
	}

	static void add(String id, String title, boolean popup) {
		NotificationMessage m = new NotificationMessage();
		m.setId(id);
		m.setTitle(title);
		m.setMessage("text");
		m.setDate(new Date());
		m.setShowPopup(popup);
		NotificationCenter.getInstance().addMessage(m);
	}

	@Test
	@Order(1)
	void scheduledCheckAddsTheUpdateNotification() throws Exception {
		waitFor("update", () -> NotificationCenter.getInstance().getMessages().stream().anyMatch(m -> m.getTitle().equals("Update available: 1.4.0")));
	}

	@Test
	@Order(2)
	void buttonCountsUnreadAndThePopupShowsThemAndMarksThemRead() throws Exception {
		Button button = (Button) find(".notificationButton");
		add("a", "First", false);
		// The same id replaces the earlier message, so the count reaches 2 (the update notice plus
		// this one) rather than 3.
		add("a", "Replaced", false);
		waitFor("count", () -> button.getText().equals("2"));
		assertEquals(1, NotificationCenter.getInstance().getMessages().stream().filter(m -> m.getId().equals("a")).count());
		add("b", "Shows itself", true);
		waitFor("popup", () -> !windows(NotificationPopup.class).isEmpty());
		assertTrue(fx(() -> texts(root(NotificationPopup.class))).containsAll(List.of("Replaced", "Shows itself")));
		// Showing the popup marks its messages read, so the button falls to 0.
		assertEquals("0", button.getText());
	}

	@Test
	void allowIsRefusedAfterItsTimeout() throws Exception {
		// The timeout is one second, so sleeping 1.1 s lets it lapse; run then refuses, and
		// shouldNotifyBlocked answers true for d1 and c1.
		NotificationBuilder.Action allow = new NotificationBuilder().withTimeout(1).withDevice("c1", "d1").build();
		Thread.sleep(1100);
		assertFalse(allow.run());
		assertTrue(AppPaths.shouldNotifyBlocked("d1", "c1"));
	}

	static void check(String version, String url, String expected) throws Exception {
		Files.writeString(versions, version + "\nnotes");
		Pref.getInstance().setString("updateUrl", url);
		// Closes the dialogs of earlier checks so that dialog() matches only the answer to this
		// one.
		run(() -> windows(MessageDialog.class).forEach(Stage::close));
		menu(".settingsButton", "Check for update");
		waitFor(expected, () -> dialog(expected));
		// The wait cursor must be gone once the answer is shown.
		assertEquals(Cursor.DEFAULT, stage.getScene().getCursor());
	}

	@Test
	void checkForUpdateTellsWhetherThereIsOne() throws Exception {
		String url = Pref.getInstance().getString("updateUrl");
		check("1.0.1", url, "An update is available");
		check("1.0.0", url, "No update available");
		// Nothing listens on port 1, so this check fails, reports no update and logs the failure.
		check("2.0.0", "http://127.0.0.1:1/", "No update available");
		assertTrue(logged("Update check at http://127.0.0.1:1/ failed"));
	}

	@Test
	void versionHistoryAndLinks() throws Exception {
		menu(".settingsButton", "Version history");
		assertTrue(((TextArea) root(VersionHistoryWindow.class)).getText().startsWith("Deck Panel version history"));
		Path log = Path.of(System.getenv("XDG_OPEN_LOG"));
		for (String item : List.of("FAQ", "Help", "Discord")) menu(".settingsButton", item);
		for (String url : List.of("https://www.deck-panel.example/faq.php", "https://www.deck-panel.example/blog/post/tutorials/get_started.php", "https://discord.gg/INVITE_CODE")) {
			waitFor(url, () -> logged("Opened " + url));
		}
		// The pause gives the last opened link time to reach the file named by XDG_OPEN_LOG before
		// that file is read.
		Thread.sleep(500);
		assertTrue(Files.readString(log).contains("https://discord.gg/INVITE_CODE\n"));
	}
}

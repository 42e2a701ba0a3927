/*
 * Drives the running program as fake devices that send lines over TCP to the configured port and
 * read replies such as PAGE, CELL and STATE. The profile holds two linked pages: Main, 4 by 2,
 * whose cell 0,0 "Go" opens Other, and Other, 3 by 2, whose cell 2,1 "Back" opens Main. The first
 * test is ordered ahead of the rest. After each test the lock is reset, every phone is closed, and
 * the run waits until no device remains.
 */
package app.mainwindow;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.*;
import java.util.*;

import org.junit.jupiter.api.*;

import app.core.devices.connection.DeviceManager;
import app.core.devices.connection.ui.ConnectionInfoPopup;
import app.core.messages.PendingMessages;
import app.core.notifications.*;
import app.core.state.StateStore;
import app.core.utilities.Pref;
import app.tabs.pages.PagesPanel;
import app.util.AppUtils;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.*;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DevicesTest extends FxTest {
	/**
	 * Never emptied. Closing a socket that is already closed does nothing, so the after-each hook
	 * can close every phone again.
	 */
	static List<Phone> phones = new ArrayList<>();

	static class Phone {
		final Socket socket;
		final BufferedReader in;

		Phone(String... send) throws Exception {
			phones.add(this);
			socket = new Socket("127.0.0.1", Pref.getInstance().getPort());
			// A ten-second read timeout makes a missing reply fail with SocketTimeoutException
			// instead of hanging.
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			for (String line : send) socket.getOutputStream().write((line + "\n").getBytes());
		}

		/** The next line that starts so, or CLOSED once the program closes the connection. */
		String expect(String prefix) throws Exception {
			// Lines that do not match are read and discarded, so a later expect cannot see them.
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith(prefix)) return line;
			}
			return "CLOSED";
		}
	}

	@BeforeAll
	static void startProgram() throws Exception {
		prepare();
		write("profile/pages.properties", "page.count=2\npage.0.name=Main\npage.0.columns=4\npage.0.rows=2\npage.0.cell.0.0.text=Go\n"
				+ "page.0.cell.0.0.page=Other\npage.1.name=Other\npage.1.columns=3\npage.1.rows=2\npage.1.cell.2.1.text=Back\npage.1.cell.2.1.page=Main");
		start();
	}

	@AfterEach
	void closePhones() throws Exception {
		Pref.getInstance().setString("locked", "false");
		for (Phone phone : phones) phone.socket.close();
		waitFor("no devices", () -> DeviceManager.getInstance().getDevices().isEmpty());
	}

	static String indicator() {
		// The status is the first whiteLabel Label inside .ipContainer, for example "2 device
		// connected".
		return nodes(find(".ipContainer"), Label.class).stream().filter(l -> l.getStyleClass().contains("whiteLabel")).findFirst().get().getText();
	}

	@Test
	@Order(1)
	void stateSentBeforeTheServerIsReadyWaitsInPendingMessages() throws Exception {
		// HELLO carries an id, a version, a number and a name, and the first reply names the
		// current page and its size.
		Phone phone = new Phone("HELLO p0 2.1.0 1 Zero");
		phone.expect("PAGE Main 4 2");
		StateStore.getInstance().setState("volume", "7");
		// Right after setState the line is still queued. Once the phone has read it, the queue
		// must be empty.
		assertEquals(List.of("STATE volume 7"), PendingMessages.getInstance().getPending());
		assertEquals("STATE volume 7", phone.expect("STATE"));
		assertTrue(PendingMessages.getInstance().getPending().isEmpty());
	}

	@Test
	void helloCountsTheDeviceAndClosingUncountsIt() throws Exception {
		assertEquals("CELL 0 0 Go", new Phone("HELLO p1 2.1.0 1 One").expect("CELL"));
		// Version 1.9.9 still connects, and a notification containing "( Old )" follows.
		new Phone("HELLO p2 1.9.9 1 Old").expect("PAGE");
		waitFor("two devices", () -> indicator().equals("2 device connected"));
		waitFor("update message", () -> NotificationCenter.getInstance().getMessages().stream().anyMatch(m -> m.getMessage().contains("( Old )")));
		// Calling this again after the test does no harm, because the wait then passes at once.
		closePhones();
		waitFor("none", () -> indicator().equals("not connected"));
	}

	@Test
	void popupListsTheDevicesWhileHovered() throws Exception {
		new Phone("HELLO p3 2.1.0 1 Hover", "NAME Kitchen");
		waitFor("rename", () -> DeviceManager.getInstance().getDevices().stream().anyMatch(d -> d.getName().equals("Kitchen")));
		Node box = find(".ipContainer").lookupAll("HBox").stream().filter(n -> n.getOnMouseEntered() != null).findFirst().get();
		run(() -> Event.fireEvent(box, mouse(MouseEvent.MOUSE_ENTERED, 0, 0, 0, null)));
		assertEquals(List.of("Kitchen", "2.1.0", "connected"), fx(() -> texts(root(ConnectionInfoPopup.class))));
		run(() -> Event.fireEvent(box, mouse(MouseEvent.MOUSE_EXITED, 0, 0, 0, null)));
		assertTrue(windows(ConnectionInfoPopup.class).isEmpty());
	}

	@Test
	void lockedProgramWaitsForAllowAndRemembersTheDevice() throws Exception {
		Pref.getInstance().setString("locked", "true");
		Phone phone = new Phone("HELLO p4 2.1.0 99 Locked");
		// With the lock on, the device stays partial and an image shows in the indicator until
		// Allow is pressed.
		waitFor("partial", () -> indicator().equals("1 device partially connected"));
		assertFalse(nodes(find(".ipContainer"), ImageView.class).isEmpty());
		waitFor("blocked notification", () -> !windows(NotificationPopup.class).isEmpty());
		run(() -> button(root(NotificationPopup.class), "Allow").fire());
		phone.expect("PAGE Main");
		waitFor("full", () -> indicator().equals("1 device connected"));
		// The same id p4 gets its page at once on reconnect, even though the lock is still on.
		assertEquals("PAGE Main 4 2", new Phone("HELLO p4 2.1.0 99 Again").expect("PAGE Main"));
	}

	@Test
	void pressFollowsTheCellLinkAndLinkOpensCellSettings() throws Exception {
		Phone phone = new Phone("HELLO p6 2.1.0 1 Presser", "PRESS 0 0");
		// PRESS 0 0 on Main hits "Go", so the device moves to Other and receives its one defined
		// cell.
		assertEquals("PAGE Other 3 2", phone.expect("PAGE Other"));
		assertEquals("CELL 2 1 Back", phone.expect("CELL"));
		waitFor("press shown", () -> find(".gridCellPressed") != null);
		for (String line : List.of("PRESS 1 1", "PRESS 2 1", "PRESS 1 0")) phone.socket.getOutputStream().write((line + "\n").getBytes());
		waitFor("press on Main", () -> content(0).lookupAll(".gridCellPressed").size() > 1);
		assertEquals(2, content(0).lookupAll(".gridCellPressed").size());
		new Phone("HELLO p6 2.1.0 1 Linker", "LINK 1002 Main 1 1");
		waitFor("cell settings", () -> windows(Stage.class).stream().anyMatch(s -> "Control settings (1, 1)".equals(s.getTitle())));
	}

	@Test
	void cellEditIsKeptAcrossADeviceConnect() throws Exception {
		// The dialog opens before the device joins, and the save must still reach page 0's cell
		// 3,1.
		run(() -> ((PagesPanel) content(0).getCenter()).openControlSettings(3, 1));
		Stage dialog = windows(Stage.class).stream().filter(s -> "Control settings (3, 1)".equals(s.getTitle())).findFirst().get();
		new Phone("HELLO p5 2.1.0 1 Joiner").expect("PAGE");
		waitFor("connected", () -> indicator().equals("1 device connected"));
		run(() -> {
			nodes(dialog.getScene().getRoot(), TextField.class).get(0).setText("Kept");
			button(dialog.getScene().getRoot(), "Save").fire();
		});
		assertTrue(read("profile/pages.properties").contains("page.0.cell.3.1.text=Kept"));
	}

	@Test
	void wrongLinesAreIgnoredWithoutDroppingTheConnection() throws Exception {
		// Lines sent before HELLO, unknown commands and lines with bad or missing arguments are
		// ignored, and the final NAME still applies.
		Phone phone = new Phone("PRESS 0 0", "HELLO p7 2.1.0 1 Wrong", "BOGUS", "PRESS x 1", "PRESS 1", "LINK abc", "NAME", "NAME Still");
		assertEquals("PAGE Main 4 2", phone.expect("PAGE"));
		waitFor("still connected", () -> DeviceManager.getInstance().getDevices().stream().anyMatch(d -> d.getName().equals("Still")));
	}

	@Test
	void portInUseShowsTheError() throws Exception {
		// Port 0 picks a free port, and holding it open keeps it busy. The real port is restored
		// before the blocker closes.
		try (ServerSocket other = new ServerSocket(0)) {
			Pref.getInstance().setPort(other.getLocalPort());
			new ServerStartTask(stage).run();
			Pref.getInstance().setPort(port);
		}
		waitFor("error", () -> dialog("The port that has been set for communication is already in use"));
	}

	/** The restart shows that NetworkInterfaceChangedEvent was posted. */
	@Test
	@SuppressWarnings("unchecked")
	void pickingAnAddressSavesItAndReopensTheServer() throws Exception {
		Phone before = new Phone("HELLO p8 2.1.0 1 Before");
		before.expect("PAGE");
		ComboBox<String> combo = (ComboBox<String>) find(".StandardComboBox");
		assertEquals(AppUtils.getLocalAddresses().stream().map(a -> a + " (" + port + ")").toList(), combo.getItems());
		run(() -> combo.getItems().add("10.1.2.3 (" + port + ")"));
		run(() -> combo.getSelectionModel().select("10.1.2.3 (" + port + ")"));
		assertEquals(List.of("10.1.2.3", "WIFI"), List.of(Pref.getInstance().getString("usedNetworkInterface"), Pref.getInstance().getString("connectionType")));
		// No reply starts with "-", so this reads to the end of the stream, which shows the old
		// connection was dropped.
		assertEquals("CLOSED", before.expect("-"));
		// Gives the server time to reopen before the next connection.
		Thread.sleep(500);
		new Phone("HELLO p9 2.1.0 1 After").expect("PAGE");
	}
}

package app.mainwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.core.devices.connection.DeviceManager;
import app.core.devices.connection.ui.ConnectionInfoPopup;
import app.core.messages.PendingMessages;
import app.core.notifications.NotificationCenter;
import app.core.notifications.NotificationPopup;
import app.core.state.StateStore;
import app.core.utilities.Pref;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DevicesTest extends FxTest {
    static MainStage stage;
    static List<Phone> phones = new java.util.ArrayList<>();

    /** A phone over a real socket. */
    static class Phone {
        final Socket socket;
        final PrintWriter out;
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Phone(String... send) throws Exception {
            phones.add(this);
            socket = new Socket("127.0.0.1", Pref.getInstance().getPort());
            out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null;) lines.add(line);
                } catch (Exception e) {
                    // closed
                }
                lines.add("CLOSED");
            }).start();
            for (String line : send) out.println(line);
        }

        String expect(String prefix) throws Exception {
            for (String line; (line = lines.poll(10, TimeUnit.SECONDS)) != null;) {
                if (line.startsWith(prefix)) return line;
            }
            throw new AssertionError("no line " + prefix);
        }
    }

    @BeforeAll
    static void startProgram() throws Exception {
        prepare();
        write("DeckPanel/profile/pages.properties", "page.count=2\npage.0.name=Main\npage.0.columns=4\npage.0.rows=2\n"
                + "page.0.cell.0.0.text=Go\npage.0.cell.0.0.page=Other\npage.1.name=Other\npage.1.columns=3\npage.1.rows=2\npage.1.cell.2.1.text=Back");
        stage = start();
    }

    @AfterEach
    void closePhones() throws Exception {
        Pref.getInstance().setString("locked", "false");
        for (Phone phone : phones) phone.socket.close();
        waitFor("no devices", () -> DeviceManager.getInstance().getDevices().isEmpty());
    }

    static String indicator() {
        return nodes(stage.getScene().lookup(".ipContainer"), Label.class).stream().filter(l -> l.getStyleClass().contains("whiteLabel"))
                .findFirst().get().getText();
    }

    @Test
    @Order(1)
    void stateSentBeforeTheServerIsReadyWaitsInPendingMessages() throws Exception {
        Phone phone = new Phone("HELLO p0 2.1.0 1 Zero");
        phone.expect("PAGE Main 4 2");
        StateStore.getInstance().setState("volume", "7");
        assertEquals(List.of("STATE volume 7"), PendingMessages.getInstance().getPending());
        assertEquals("STATE volume 7", phone.expect("STATE"));
        assertTrue(PendingMessages.getInstance().getPending().isEmpty());
    }

    @Test
    void helloCountsTheDeviceAndClosingUncountsIt() throws Exception {
        Phone one = new Phone("HELLO p1 2.1.0 1 One");
        assertEquals("CELL 0 0 Go", one.expect("CELL"));
        Phone two = new Phone("HELLO p2 2.1.0 1 Two");
        two.expect("PAGE");
        waitFor("two devices", () -> indicator().equals("2 device connected"));
        closePhones();
        waitFor("none", () -> indicator().equals("not connected"));
        assertTrue(stage.getScene().lookup(".ipContainer").lookupAll("StackPane").stream().anyMatch(n -> n.getStyle().contains("red")));
    }

    @Test
    void popupListsTheDevicesWhileHovered() throws Exception {
        Phone phone = new Phone("HELLO p3 2.1.0 1 Hover", "NAME Kitchen");
        waitFor("rename", () -> DeviceManager.getInstance().getDevices().stream().anyMatch(d -> d.getName().equals("Kitchen")));
        Node box = fx(() -> stage.getScene().lookup(".ipContainer").lookupAll("HBox").stream().filter(n -> n.getOnMouseEntered() != null).findFirst().get());
        fx(() -> { Event.fireEvent(box, MainWindowTest.mouse(MouseEvent.MOUSE_ENTERED, 0, 0, 0)); return null; });
        List<String> row = fx(() -> nodes(windows(ConnectionInfoPopup.class).get(0).getScene().getRoot(), Label.class).stream().map(Label::getText).collect(Collectors.toList()));
        assertEquals(List.of("Kitchen", "2.1.0", "connected"), row);
        fx(() -> { Event.fireEvent(box, MainWindowTest.mouse(MouseEvent.MOUSE_EXITED, 0, 0, 0)); return null; });
        assertTrue(windows(ConnectionInfoPopup.class).isEmpty());
    }

    @Test
    void lockedProgramWaitsForAllowAndRemembersTheDevice() throws Exception {
        Pref.getInstance().setString("locked", "true");
        Phone phone = new Phone("HELLO p4 2.1.0 99 Locked");
        waitFor("partial", () -> indicator().equals("1 device partially connected"));
        assertTrue(!nodes(stage.getScene().lookup(".ipContainer"), ImageView.class).isEmpty());
        waitFor("blocked notification", () -> !windows(NotificationPopup.class).isEmpty());
        fx(() -> { nodes(windows(NotificationPopup.class).get(0).getScene().getRoot(), Button.class).get(0).fire(); return null; });
        phone.expect("PAGE Main");
        waitFor("full", () -> indicator().equals("1 device connected"));
        phone.socket.close();
        new Phone("HELLO p4 2.1.0 99 Again").expect("PAGE Main");
    }

    @Test
    void oldPhoneAppIsAskedToUpdate() throws Exception {
        new Phone("HELLO p5 1.9.9 1 Old").expect("PAGE");
        waitFor("update message", () -> NotificationCenter.getInstance().getMessages().stream().anyMatch(m -> m.getMessage().contains("( Old )")));
    }

    @Test
    void pressFollowsTheCellLinkAndShowsItAndLinkOpensCellSettings() throws Exception {
        Phone phone = new Phone("HELLO p6 2.1.0 1 Presser", "PRESS 0 0");
        assertEquals("PAGE Other 3 2", phone.expect("PAGE Other"));
        assertEquals("CELL 2 1 Back", phone.expect("CELL"));
        waitFor("press shown", () -> stage.getScene().lookup(".gridCellPressed") != null);
        phone.out.println("LINK 1002 Main 1 1");
        waitFor("cell settings", () -> windows(Stage.class).stream().anyMatch(s -> "Control settings (1, 1)".equals(s.getTitle())));
        fx(() -> { windows(Stage.class).stream().filter(s -> "Control settings (1, 1)".equals(s.getTitle())).forEach(Stage::close); return null; });
    }

    @Test
    void wrongLinesAreIgnoredWithoutDroppingTheConnection() throws Exception {
        Phone phone = new Phone("PRESS 0 0", "HELLO p7 2.1.0 1 Wrong", "BOGUS", "PRESS x 1", "PRESS 1", "LINK abc", "NAME", "NAME Still");
        phone.expect("PAGE Main");
        waitFor("still connected", () -> DeviceManager.getInstance().getDevices().stream().anyMatch(d -> d.getName().equals("Still")));
        assertNull(phone.lines.stream().filter(l -> l.startsWith("PAGE Other") || l.equals("CLOSED")).findFirst().orElse(null));
    }

    @Test
    void portInUseShowsTheErrorAndTheWindowStaysOpen() throws Exception {
        try (ServerSocket other = new ServerSocket(0)) {
            Pref.getInstance().setPort(other.getLocalPort());
            new ServerStartTask(stage).run();
            Pref.getInstance().setPort(port);
        }
        waitFor("error", () -> dialogs().stream().anyMatch(m -> m.contains("already in use")));
        assertTrue(stage.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    void anotherAddressReopensTheServer() throws Exception {
        Phone phone = new Phone("HELLO p8 2.1.0 1 Before");
        phone.expect("PAGE");
        ComboBox<String> combo = (ComboBox<String>) stage.getScene().lookup(".StandardComboBox");
        fx(() -> { combo.getItems().add("10.9.9.9 (" + port + ")"); combo.getSelectionModel().select("10.9.9.9 (" + port + ")"); return null; });
        phone.expect("CLOSED");
        Thread.sleep(500);
        new Phone("HELLO p9 2.1.0 1 After").expect("PAGE");
    }
}

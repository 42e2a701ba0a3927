package app.mainwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.common.eventbus.Subscribe;

import app.core.network.NetworkInterfaceChangedEvent;
import app.core.utilities.Pref;
import app.tabs.states.GlobalStatesPanel;
import app.util.AppEventBus;
import app.util.AppUtils;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

class MainWindowTest extends FxTest {
    static MainStage stage;

    @BeforeAll
    static void startProgram() throws Exception {
        stage = start();
    }

    static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, double x, double y, int clicks) {
        return new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, clicks, false, false, false, false, true, false, false, false, false, false, null);
    }

    @Test
    void firstStartOpensTheWindowWithTabsAndNetworkBar() throws Exception {
        assertEquals(1143, stage.getWidth());
        assertEquals(670, stage.getHeight());
        List<String> labels = fx(() -> nodes(stage.getScene().getRoot(), Label.class).stream().map(Label::getText).collect(Collectors.toList()));
        assertTrue(labels.contains("DECK PANEL - v1.0.0"));
        assertTrue(labels.contains("not connected"));
        TabPane tabs = nodes(stage.getScene().getRoot(), TabPane.class).get(0);
        assertEquals(List.of("Pages", "Global States", "Global Events", "Flow Templates", "Asset Gallery", "Guides", "Logs"),
                tabs.getTabs().stream().map(t -> t.getText()).collect(Collectors.toList()));
    }

    @Test
    void titleBarDragsMinimizesAndMaximizes() throws Exception {
        Node titleBar = stage.getScene().lookup(".generalTitleBar");
        double x = stage.getX(), y = stage.getY();
        fx(() -> {
            Event.fireEvent(titleBar, mouse(MouseEvent.MOUSE_PRESSED, x + 20, y + 10, 1));
            Event.fireEvent(titleBar, mouse(MouseEvent.MOUSE_DRAGGED, x + 120, y + 60, 1));
            return null;
        });
        assertEquals(x + 100, stage.getX());
        assertEquals(y + 50, stage.getY());

        // Xvfb has no window manager, so only the requests to maximize and minimize can be seen here.
        fx(() -> { Event.fireEvent(titleBar, mouse(MouseEvent.MOUSE_CLICKED, 10, 10, 1)); return null; });
        assertTrue(!stage.isMaximized());
        fx(() -> { Event.fireEvent(titleBar, mouse(MouseEvent.MOUSE_CLICKED, 10, 10, 2)); return null; });
        assertTrue(stage.isMaximized());
        fx(() -> { ((Button) stage.getScene().lookup(".minButton")).fire(); return null; });
        assertTrue(stage.isIconified());
    }

    @Test
    @SuppressWarnings("unchecked")
    void pickingAnAddressSavesItAndAnnouncesTheChange() throws Exception {
        List<NetworkInterfaceChangedEvent> events = new CopyOnWriteArrayList<>();
        AppEventBus.getInstance().register(new Object() {
            @Subscribe
            public void on(NetworkInterfaceChangedEvent e) { events.add(e); }
        });
        ComboBox<String> combo = (ComboBox<String>) stage.getScene().lookup(".StandardComboBox");
        assertEquals(AppUtils.getLocalAddresses().stream().map(a -> a + " (" + port + ")").collect(Collectors.toList()), combo.getItems());
        fx(() -> { combo.getItems().add("10.1.2.3 (" + port + ")"); combo.getSelectionModel().select("10.1.2.3 (" + port + ")"); return null; });
        assertEquals("10.1.2.3", Pref.getInstance().getString("usedNetworkInterface"));
        assertEquals("WIFI", Pref.getInstance().getString("connectionType"));
        assertEquals(1, events.size());
        fx(() -> { combo.getSelectionModel().select("not an address"); return null; });
        assertEquals(1, events.size());
    }

    @Test
    void switchingTabsUnloadsTheOldPanelAndF5ReloadsTheCurrentOne() throws Exception {
        TabPane tabs = nodes(stage.getScene().getRoot(), TabPane.class).get(0);
        fx(() -> { tabs.getSelectionModel().select(1); return null; });
        assertNull(tabs.getTabs().get(0).getContent());
        Node states = ((BorderPane) tabs.getTabs().get(1).getContent()).getCenter();
        assertTrue(states instanceof GlobalStatesPanel);
        fx(() -> { Event.fireEvent(stage.getScene().getRoot(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F5, false, false, false, false)); return null; });
        assertNotSame(states, ((BorderPane) tabs.getTabs().get(1).getContent()).getCenter());
        fx(() -> { tabs.getSelectionModel().select(0); return null; });
    }
}

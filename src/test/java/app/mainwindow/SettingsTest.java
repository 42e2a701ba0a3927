package app.mainwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.core.utilities.Pref;
import app.settings.ui.SettingsPanel;
import app.settings.ui.category.SettingsItem;
import app.tabs.settings.SettingsStage;
import app.util.ImageCache;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.layout.BorderPane;

class SettingsTest extends FxTest {
    static MainStage stage;
    static SettingsPanel panel;

    @BeforeAll
    static void openSettings() throws Exception {
        prepare("testUseTabSettings=true");
        write("DeckPanel/plugins/visible/plugin.properties", "name=Visible\ncolor=#123456\nicon=icon.png");
        write("DeckPanel/plugins/visible/icon.png", "");
        java.nio.file.Files.copy(SettingsTest.class.getResourceAsStream("/images/cat_obs.png"), home.resolve("DeckPanel/plugins/visible/icon.png"),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        write("DeckPanel/plugins/hidden/plugin.properties", "name=Hidden\nhidden=true");
        stage = start();
        fx(() -> { ((Button) stage.getScene().lookup(".settingsButton")).fire(); return null; });
        fireMenuItem("Settings...");
        panel = (SettingsPanel) windows(SettingsStage.class).get(0).getScene().getRoot();
    }

    @SuppressWarnings("unchecked")
    static ListView<SettingsItem> list() {
        return nodes(panel, ListView.class).get(0);
    }

    static void click(String category) throws Exception {
        fx(() -> {
            ListCell<?> cell = nodes(list(), ListCell.class).stream().filter(c -> c.getItem() != null && c.getItem().toString().equals(category)).findFirst().get();
            Label label = nodes(cell, Label.class).get(0);
            Event.fireEvent(label, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true,
                    false, false, false, false, true, new PickResult(label, 0, 0)));
            return null;
        });
    }

    static List<String> detailTitles() throws Exception {
        return fx(() -> panel.lookupAll(".SettingV2CategoryTitle").stream().map(n -> ((Label) n).getText()).collect(Collectors.toList()));
    }

    @Test
    void listShowsTitlesCategoriesPluginsIconsAndSeparators() throws Exception {
        assertEquals(List.of("Settings", "General", "Security", "Visuals", "Backup", "Services and applications", "Twitch", "OBS",
                "Philips Hue", "Photoshop", "Lightroom", "XSplit", "Plug-ins", "Lightroom", "Visible", "Information", "Info", "Credits"),
                list().getItems().stream().map(SettingsItem::getTitle).collect(Collectors.toList()));
        SettingsItem plugin = list().getItems().get(14);
        assertEquals("#123456", plugin.getColor());
        assertNotSame(ImageCache.getInstance().getImage("cat_plugin.png"), plugin.getIcon());
        assertEquals("#9146ff", list().getItems().get(6).getColor());
        Map<String, String> styles = fx(() -> nodes(list(), ListCell.class).stream().filter(c -> c.getItem() != null)
                .collect(Collectors.toMap(c -> c.getItem().toString(), ListCell::getStyle, (a, b) -> a)));
        assertTrue(styles.get("General").contains("-fx-border-width: 0px 0px 1px 0px"));
        assertTrue(!styles.get("Backup").contains("border"));
    }

    @Test
    void clickingACategoryShowsItOnce() throws Exception {
        click("Security");
        assertEquals(List.of("Security"), detailTitles());
        click("Security");
        assertEquals(List.of("Security"), detailTitles());
    }

    static String enter(int field, String text) throws Exception {
        return fx(() -> {
            TextField f = nodes(panel, TextField.class).get(field);
            f.setText(text);
            f.fireEvent(new javafx.event.ActionEvent());
            return nodes(f.getParent(), Label.class).get(1).getText();
        });
    }

    @Test
    void generalStoresValidPortsOnly() throws Exception {
        click("General");
        assertEquals(port + "", fx(() -> nodes(panel, TextField.class).get(0).getText()));
        assertEquals("", enter(0, "13001"));
        assertEquals("", enter(1, "13002"));
        assertTrue(read("DeckPanel/profile/preferences.properties").contains("port=13001"));
        assertEquals(13002, Pref.getInstance().getUsbPort());
        assertEquals("Not a number", enter(0, "abc"));
        assertTrue(enter(0, "1000").startsWith("Out of range"));
        assertEquals("This port is reserved", enter(0, "12134"));
        assertEquals(13001, Pref.getInstance().getPort());
        fx(() -> { nodes(panel, TextField.class).get(0).requestFocus(); return null; });
        fx(() -> { nodes(panel, TextField.class).get(0).setText("13005"); nodes(panel, TextField.class).get(1).requestFocus(); return null; });
        assertEquals(13005, Pref.getInstance().getPort());
    }

    @Test
    void validatorBoundaries() throws Exception {
        click("General");
        assertEquals("Not a number", enter(1, ""));
        assertTrue(enter(1, "65536").startsWith("Out of range"));
        assertEquals("", enter(1, "65535"));
        assertEquals("", enter(1, " 1001 "));
        assertEquals(1001, Pref.getInstance().getUsbPort());
    }

    @Test
    void settingsTabOpensThePanel() throws Exception {
        TabPane tabs = nodes(stage.getScene().getRoot(), TabPane.class).get(0);
        assertEquals(8, tabs.getTabs().size());
        assertTrue(tabs.getTabs().get(7).getGraphic() instanceof ImageView);
        fx(() -> { tabs.getSelectionModel().select(7); return null; });
        assertTrue(((BorderPane) tabs.getTabs().get(7).getContent()).getCenter() instanceof SettingsPanel);
    }
}

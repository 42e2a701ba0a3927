/*
 * Starts with tab settings on and two plugin folders, one with a name, color and icon and one
 * hidden. It then opens the settings window from the settings menu and checks the category list,
 * repeated clicks on a category, the port fields of General and the settings tab. panel is
 * reassigned whenever the window is reopened, so list and enter always read the current window.
 */
package app.mainwindow;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.*;

import app.core.utilities.Pref;
import app.settings.ui.SettingsPanel;
import app.settings.ui.category.SettingsItem;
import app.tabs.settings.SettingsStage;
import app.util.ImageCache;
import javafx.event.*;
import javafx.scene.control.*;
import javafx.scene.image.ImageView;
import javafx.scene.input.*;
import javafx.stage.Stage;

class SettingsTest extends FxTest {
	static SettingsPanel panel;

	@BeforeAll
	static void openSettings() throws Exception {
		prepare("testUseTabSettings=true");
		// The shown plugin gets a real image as its icon, which the list must use in place of the
		// default plugin icon.
		Files.copy(SettingsTest.class.getResourceAsStream("/images/cat_obs.png"), write("plugins/shown/icon.png", ""), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		write("plugins/shown/plugin.properties", "name=Shown\ncolor=#123456\nicon=icon.png");
		// A plugin marked hidden must not appear in the list.
		write("plugins/hidden/plugin.properties", "hidden=true");
		start();
		menu(".settingsButton", "Settings...");
		panel = (SettingsPanel) root(SettingsStage.class);
	}

	@SuppressWarnings("unchecked")
	static ListView<SettingsItem> list() {
		return nodes(panel, ListView.class).get(0);
	}

	static void click(String category) throws Exception {
		run(() -> {
			// Cells are matched by their item's text and clicked with a press on their first
			// label; cells without an item are skipped.
			ListCell<?> cell = nodes(list(), ListCell.class).stream().filter(c -> c.getItem() != null && c.getItem().toString().equals(category)).findFirst().get();
			Label label = nodes(cell, Label.class).get(0);
			Event.fireEvent(label, mouse(MouseEvent.MOUSE_PRESSED, 0, 0, 1, label));
		});
	}

	@Test
	void listShowsTitlesCategoriesPluginsIconsAndSeparators() throws Exception {
		assertEquals(List.of("Settings", "General", "Security", "Visuals", "Backup", "Services and applications", "Twitch", "OBS",
				"Philips Hue", "Photoshop", "Lightroom", "XSplit", "Plug-ins", "Lightroom", "Shown", "Information", "Info", "Credits"),
				list().getItems().stream().map(SettingsItem::getTitle).toList());
		// Index 14 is the plugin Shown in the list above, and index 6 is the first service.
		SettingsItem plugin = list().getItems().get(14);
		assertEquals(List.of("#123456", "#9146ff"), List.of(plugin.getColor(), list().getItems().get(6).getColor()));
		assertNotSame(ImageCache.getInstance().getImage("cat_plugin.png"), plugin.getIcon());
		Map<Object, String> styles = fx(() -> nodes(list(), ListCell.class).stream().filter(c -> c.getItem() != null)
				.collect(Collectors.toMap(c -> c.getItem().toString(), ListCell::getStyle, (a, b) -> a)));
		// General's style has a bottom border, and Backup, the last entry before the next title,
		// has no border at all.
		assertTrue(styles.get("General").contains("-fx-border-width: 0px 0px 1px 0px"));
		assertFalse(styles.get("Backup").contains("border"));
	}

	@Test
	void clickingACategoryAgainRebuildsIt() throws Exception {
		click("Security");
		click("Security");
		// Two clicks on the same category must leave one category title, not two.
		assertEquals(1, panel.lookupAll(".SettingV2CategoryTitle").size());
		assertTrue(fx(() -> texts(panel)).contains("Security"));
	}

	static String enter(int field, String text) throws Exception {
		return fx(() -> {
			TextField f = nodes(panel, TextField.class).get(field);
			f.setText(text);
			f.fireEvent(new ActionEvent());
			// Firing ActionEvent acts as Enter; the second Labeled under the field's parent is its
			// message, which is empty when the value is accepted.
			return texts(f.getParent()).get(1);
		});
	}

	@Test
	void generalStoresValidPortsOnEnterOrLeavingTheField() throws Exception {
		click("General");
		assertEquals(port + "", nodes(panel, TextField.class).get(0).getText());
		// Field 0 is the network port and field 1 the USB port, as the Pref checks below show.
		assertEquals("", enter(0, "13001") + enter(1, "13002"));
		assertTrue(read("profile/preferences.properties").contains("port=13001"));
		assertEquals(13002, Pref.getInstance().getUsbPort());
		assertEquals("Not a number", enter(0, "abc"));
		// 1000 is out of range and 12134 is reserved, and neither may replace the stored 13001.
		assertTrue(enter(0, "1000").startsWith("Out of range"));
		assertEquals("This port is reserved", enter(0, "12134"));
		assertEquals(13001, Pref.getInstance().getPort());
		run(() -> nodes(panel, TextField.class).get(0).requestFocus());
		// Moving focus to the next field stores the value without Enter.
		run(() -> {
			nodes(panel, TextField.class).get(0).setText("13005");
			nodes(panel, TextField.class).get(1).requestFocus();
		});
		assertEquals(13005, Pref.getInstance().getPort());
		// Reopening the window shows the port read back from the preferences.
		run(() -> windows(SettingsStage.class).forEach(Stage::close));
		menu(".settingsButton", "Settings...");
		panel = (SettingsPanel) root(SettingsStage.class);
		click("General");
		assertEquals("13005", nodes(panel, TextField.class).get(0).getText());
	}

	@Test
	void settingsTabOpensThePanel() throws Exception {
		// Index 7, the tab after Logs, has an image as its graphic and holds a SettingsPanel.
		assertTrue(tabs().getTabs().get(7).getGraphic() instanceof ImageView);
		assertTrue(tab(7).getCenter() instanceof SettingsPanel);
	}
}

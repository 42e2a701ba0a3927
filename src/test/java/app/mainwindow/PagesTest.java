/*
 * Checks the Pages tab from a default first start. The checks cover the grid and its width, the
 * sidebar and search, a cell's settings dialog saving to pages.properties and sending to devices,
 * the upgrade window a deep link opens, the premade sidebar and the preview window. pages rewrites
 * the pages file and refreshes the view, so each test sets up the pages it needs. Order 1 keeps
 * the default-grid check ahead of any rewrite.
 */
package app.mainwindow;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.*;

import org.junit.jupiter.api.*;

import app.core.devices.connection.DeviceManager;
import app.core.model.DeepLinkEvent;
import app.core.utilities.Pref;
import app.tabs.pages.*;
import app.util.AppEventBus;
import app.view.PageViewer;
import javafx.scene.control.*;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PagesTest extends FxTest {
	@BeforeAll
	static void firstStart() throws Exception {
		start();
	}

	static void pages(String pages) throws Exception {
		write("profile/pages.properties", pages);
		// Refreshing right after the write makes the open tab show the new pages.
		run(() -> stage.refreshCurrentView(true));
	}

	static BorderPane pane() {
		return content(0);
	}

	@Test
	@Order(1)
	void gridShowsTheFirstPageAndFollowsTheWidth() throws Exception {
		assertTrue(read("profile/pages.properties").contains("page.0.name=Main"));
		assertEquals(LegacyPagesSidebar.class, pane().getRight().getClass());
		// The default page Main is 4 by 2, which gives 8 cells.
		assertEquals(8, pane().lookupAll(".gridCell").size());
		double size = ((Button) find(".gridCell")).getPrefWidth();
		run(() -> stage.setWidth(1400));
		// Cell size follows the window width, so a wider stage must give wider cells.
		waitFor("wider cells", () -> ((Button) find(".gridCell")).getPrefWidth() > size);
	}

	@Test
	void sidebarAndSearchShowAPageAndCellSettingsSaveAndApply() throws Exception {
		pages("page.count=2\npage.0.name=Main\npage.0.columns=4\npage.0.rows=2\npage.1.name=Second\npage.1.columns=4\npage.1.rows=2");
		// The sidebar button for a page shows that page in the grid, and searching for main brings
		// Main back.
		run(() -> button(pane(), "Second").fire());
		assertTrue(fx(() -> texts(pane().getCenter())).contains("Second"));
		run(() -> stage.applySearch("main"));
		assertTrue(fx(() -> texts(pane().getCenter())).contains("Main"));

		run(() -> ((Button) find(".gridCell")).fire());
		// Firing the first cell opens the settings dialog of cell (0, 0), which is found by its
		// title.
		Stage dialog = windows(Stage.class).stream().filter(s -> "Control settings (0, 0)".equals(s.getTitle())).findFirst().get();
		run(() -> {
			nodes(dialog.getScene().getRoot(), TextField.class).get(0).setText("Hello");
			// The first combo box sets the page the cell links to, and saving writes that link as
			// page.0.cell.0.0.page.
			nodes(dialog.getScene().getRoot(), ComboBox.class).get(0).setValue("Second");
			button(dialog.getScene().getRoot(), "Save").fire();
		});
		assertTrue(read("profile/pages.properties").contains("page.0.cell.0.0.page=Second"));
		assertEquals("Hello", ((Button) find(".gridCell")).getText());
		// Saving leaves changes pending, and the sidebar reports this until Send to devices
		// applies them.
		waitFor("not applied", () -> texts(pane().getRight()).contains("The devices do not have the latest pages."));
		run(() -> button(pane(), "Send to devices").fire());
		waitFor("applied", () -> texts(pane().getRight()).contains("The devices have the latest pages."));
		assertFalse(DeviceManager.getInstance().hasPendingChanges());
	}

	static String upgradeFor(int count, String size) throws Exception {
		// Closes every window except the main one, so the titles returned come only from this deep
		// link.
		run(() -> windows(Stage.class).stream().filter(s -> s != stage).forEach(Stage::close));
		String pages = "page.count=" + count;
		// Columns are read from index 0 of size and rows from index 2, so 5x3 gives columns=5 and
		// rows=3; only single digits work.
		for (int i = 0; i < count; i++) pages += "\npage." + i + ".name=P" + i + "\npage." + i + ".columns=" + size.charAt(0) + "\npage." + i + ".rows=" + size.charAt(2);
		pages(pages);
		// Posts deep link 1001 for page P0; half a second later the titles of any new windows are
		// joined with commas, or left empty when none opened.
		AppEventBus.getInstance().post(new DeepLinkEvent(1001, "P0", null));
		Thread.sleep(500);
		return fx(() -> String.join(",", windows(Stage.class).stream().filter(s -> s != stage).map(Stage::getTitle).toList()));
	}

	@Test
	void deepLinkShowsTheRightUpgrade() throws Exception {
		// Three 4x2 pages need the multiple-pages upgrade, two need none, and one 5x3 page needs
		// the grid-size upgrade.
		assertEquals("Multiple pages", upgradeFor(3, "4x2"));
		assertEquals("", upgradeFor(2, "4x2"));
		assertEquals("Grid size", upgradeFor(1, "5x3"));
	}

	@Test
	void newSidebarShowsPremadeControlsWithTheirIcons() throws Exception {
		// write creates the file empty and returns its path, which the copy then fills with a
		// bundled image.
		Files.copy(PagesTest.class.getResourceAsStream("/images/cat_obs.png"), write("premade/Mute.png", ""), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Pref.getInstance().setString("newSidebar", "true");
		run(stage::refreshTab);
		assertTrue(pane().getRight() instanceof PagesSidebar);
		// The icon can load after the text shows, so both are polled together.
		waitFor("icon", () -> texts(pane().getRight()).contains("Mute") && nodes(pane().getRight(), ImageView.class).get(0).getImage() != null);
		// Switches the old sidebar back on for the tests that follow.
		Pref.getInstance().setString("newSidebar", "false");
		run(stage::refreshTab);
	}

	@Test
	void previewFollowsPageLinksAndCloses() throws Exception {
		pages("page.count=2\npage.0.name=Main\npage.0.columns=2\npage.0.rows=1\npage.0.cell.0.0.text=Go\npage.0.cell.0.0.page=Next\n"
				+ "page.1.name=Next\npage.1.columns=1\npage.1.rows=1\npage.1.cell.0.0.text=Here");
		run(() -> stage.applySearch("Main"));
		// Main's cell Go links to Next, so firing it in the preview must show Next and Here; Close
		// must then hide the viewer.
		run(() -> button(pane(), "Preview").fire());
		PageViewer viewer = windows(PageViewer.class).get(0);
		run(() -> button(viewer.getScene().getRoot(), "Go").fire());
		assertEquals(List.of("Next", "Here", "Close"), fx(() -> texts(viewer.getScene().getRoot())));
		run(() -> button(viewer.getScene().getRoot(), "Close").fire());
		assertFalse(viewer.isShowing());
	}
}

/*
 * Tests icon pack and plugin imports, backups and the refusal of bad files, all against one
 * running program. A subscriber counts busy screens up when shown and down when hidden. A count of
 * 0 when a result dialog appears therefore means every busy screen was hidden. The zip helper
 * fills .png entries with a bundled image and every other entry with plugin properties that run
 * sleep 301.
 */
package app.mainwindow;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.*;

import org.junit.jupiter.api.*;

import com.google.common.eventbus.Subscribe;

import app.core.events.*;
import app.plugins.PluginManager;
import app.settings.ui.SettingsPanel;
import app.util.AppEventBus;
import javafx.scene.control.ListView;

class FilesTest extends FxTest {
	static AtomicInteger busy = new AtomicInteger();

	@BeforeAll
	static void startProgram() throws Exception {
		start();
		AppEventBus.getInstance().register(new Object() {
			@Subscribe public void on(ShowBusyScreenEvent e) { busy.incrementAndGet(); }
			@Subscribe public void on(HideBusyScreenEvent e) { busy.decrementAndGet(); }
		});
	}

	static File zip(String name, String... entries) throws Exception {
		File file = home.resolve(name).toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(entry.endsWith(".png") ? FilesTest.class.getResourceAsStream("/images/cat_obs.png").readAllBytes() : "name=MyPlug\nstart=sleep 301".getBytes());
			}
		}
		return file;
	}

	static void waitForDialog(String start) throws Exception {
		waitFor(start, () -> dialog(start));
		// Checked after the dialog, because by then the busy screen must be gone.
		assertEquals(0, busy.get());
	}

	static File file(String path) {
		// Program files live under DeckPanel in the test home.
		return home.resolve("DeckPanel/" + path).toFile();
	}

	@Test
	void iconPackIsUnpackedAndShownInTheGallery() throws Exception {
		tab(4);
		new ImportIconPackHandler(stage).importPack(zip("pack.zip", "a.png", "sub/b.png"));
		waitForDialog("Icon pack pack imported.");
		assertTrue(file("icons/pack/sub/b.png").isFile());
		// The pack is unpacked into icons/pack with its subfolders kept, and the zip itself is not
		// copied there.
		assertFalse(file("icons/pack.zip").exists());
		assertTrue(fx(() -> texts(content(4))).containsAll(List.of("a.png", "b.png")));
		tab(0);
	}

	@Test
	void pluginIsUnpackedStartedListedAndStopped() throws Exception {
		new ImportPluginHandler(stage).importPlugin(zip("myplug.zip", "myplug/plugin.properties"));
		waitForDialog("Plug-in myplug.zip imported.");
		// The command line picks out the child process the plugin started.
		ProcessHandle process = ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("sleep 301")).findFirst().get();
		// A new SettingsPanel reads the plugin list, which shows the name from plugin.properties.
		assertTrue(fx(() -> nodes(new SettingsPanel(), ListView.class).get(0).getItems().toString()).contains("MyPlug"));
		PluginManager.getInstance().stopPlugins();
		process.onExit().get();
	}

	@Test
	void backupZipsTheProfile() throws Exception {
		new CreateBackupHandler(stage).handle(null);
		waitForDialog("Backup created: ");
		// Only one backup is expected, so the first file in backups is taken.
		File backup = file("backups").listFiles()[0];
		assertTrue(fx(() -> dialog("Backup created: " + backup.getAbsolutePath())));
		try (ZipFile zip = new ZipFile(backup)) {
			assertNotNull(zip.getEntry("preferences.properties"));
		}
	}

	@Test
	void filesThatAreNotZipsOrPluginsAreRefused() throws Exception {
		new ImportIconPackHandler(stage).importPack(write("notes.zip", "not a zip").toFile());
		waitForDialog("notes.zip is not a zip file.");
		// A zip whose folder has no plugin.properties is refused as a plugin.
		new ImportPluginHandler(stage).importPlugin(zip("noprops.zip", "noprops/readme.png"));
		waitForDialog("noprops.zip holds no plug-in folder");
		assertFalse(file("icons/notes.zip").exists() || file("plugins/noprops").exists());
	}
}

package app.mainwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.common.eventbus.Subscribe;

import app.core.events.HideBusyScreenEvent;
import app.core.events.ShowBusyScreenEvent;
import app.plugins.PluginManager;
import app.settings.ui.SettingsPanel;
import app.util.AppEventBus;

import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;

class FilesTest extends FxTest {
    static MainStage stage;
    static AtomicInteger busy = new AtomicInteger();

    @BeforeAll
    static void startProgram() throws Exception {
        stage = start();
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

    static void waitForDialog(String message) throws Exception {
        waitFor(message, () -> dialogs().contains(message));
        assertEquals(0, busy.get());
    }

    @Test
    void iconPackIsUnpackedAndShownInTheGallery() throws Exception {
        new ImportIconPackHandler(stage).importPack(zip("pack.zip", "a.png", "sub/b.png"));
        waitForDialog("Icon pack pack imported.");
        assertTrue(new File(home.toFile(), "DeckPanel/icons/pack/sub/b.png").isFile());
        assertFalse(new File(home.toFile(), "DeckPanel/icons/pack.zip").exists());
        TabPane tabs = nodes(stage.getScene().getRoot(), TabPane.class).get(0);
        fx(() -> { tabs.getSelectionModel().select(4); return null; });
        List<String> names = fx(() -> nodes(tabs.getTabs().get(4).getContent(), Label.class).stream().map(Label::getText).collect(Collectors.toList()));
        assertTrue(names.containsAll(List.of("a.png", "b.png")));
        fx(() -> { tabs.getSelectionModel().select(0); return null; });
    }

    @Test
    void pluginIsUnpackedStartedListedAndStopped() throws Exception {
        new ImportPluginHandler(stage).importPlugin(zip("myplug.zip", "myplug/plugin.properties"));
        waitForDialog("Plug-in myplug.zip imported.");
        assertEquals("MyPlug", PluginManager.getInstance().getPlugins().get(0).getName());
        ProcessHandle process = ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("sleep 301")).findFirst().get();
        assertTrue(fx(() -> nodes(new SettingsPanel(), ListView.class).get(0).getItems().stream().anyMatch(i -> i.toString().equals("MyPlug"))));
        PluginManager.getInstance().stopPlugins();
        process.onExit().get();
        assertFalse(process.isAlive());
    }

    @Test
    void backupZipsTheProfile() throws Exception {
        new CreateBackupHandler(stage).handle(null);
        waitFor("backup", () -> dialogs().stream().anyMatch(m -> m.startsWith("Backup created: ")));
        File backup = new File(dialogs().stream().filter(m -> m.startsWith("Backup created: ")).findFirst().get().substring(16));
        assertEquals(new File(home.toFile(), "DeckPanel/backups"), backup.getParentFile());
        try (ZipFile zip = new ZipFile(backup)) {
            assertTrue(zip.getEntry("preferences.properties") != null);
        }
    }

    @Test
    void filesThatAreNotZipsOrPluginsAreRefused() throws Exception {
        File text = Files.writeString(home.resolve("notes.zip"), "not a zip").toFile();
        new ImportIconPackHandler(stage).importPack(text);
        waitForDialog("notes.zip is not a zip file.");
        new ImportPluginHandler(stage).importPlugin(zip("noprops.zip", "noprops/readme.png"));
        waitForDialog("noprops.zip holds no plug-in folder with a plugin.properties.");
        assertFalse(new File(home.toFile(), "DeckPanel/icons/notes.zip").exists());
        assertFalse(new File(home.toFile(), "DeckPanel/plugins/noprops").exists());
    }
}

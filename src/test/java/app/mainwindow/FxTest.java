package app.mainwindow;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.core.MainJavaFXApp;
import app.core.common.MessageDialog;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Starts the program as MainJavaFXApp does, in a home of its own, and drives it on the FX thread.
 */
public abstract class FxTest {
    protected static Path home;
    protected static int port;

    /** Sets up the home with these preference lines; call before start. */
    protected static void prepare(String... prefs) throws Exception {
        home = Files.createTempDirectory("deckpanel");
        System.setProperty("user.home", home.toString());
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        List<String> lines = new ArrayList<>(List.of(prefs));
        lines.add("port=" + port);
        write("DeckPanel/profile/preferences.properties", String.join("\n", lines));
    }

    protected static MainStage start(String... prefs) throws Exception {
        if (home == null) prepare(prefs);
        Platform.startup(() -> {});
        fx(() -> { new MainJavaFXApp().start(new Stage()); return null; });
        return MainStage.instance;
    }

    protected static Path write(String file, String text) throws IOException {
        Path path = home.resolve(file);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, text);
    }

    protected static String read(String file) throws IOException {
        return Files.readString(home.resolve(file));
    }

    protected static <T> T fx(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get();
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (fx(condition::getAsBoolean)) return;
            Thread.sleep(100);
        }
        assertTrue(false, "timed out waiting for " + what);
    }

    /** The nodes of that type under the root, in scene order. */
    protected static <T> List<T> nodes(Node root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof Parent) {
            for (Node child : ((Parent) root).getChildrenUnmodifiable()) found.addAll(nodes(child, type));
        }
        return found;
    }

    protected static <T extends Window> List<T> windows(Class<T> type) {
        return Window.getWindows().stream().filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast).collect(Collectors.toList());
    }

    protected static List<String> dialogs() {
        return windows(MessageDialog.class).stream().map(MessageDialog::getMessage).collect(Collectors.toList());
    }

    /** Fires the item of that text in the context menu that is showing, looking into its sub-menus. */
    protected static void fireMenuItem(String text) throws Exception {
        waitFor("menu item " + text, () -> findItem(text) != null);
        fx(() -> { findItem(text).fire(); return null; });
    }

    private static MenuItem findItem(String text) {
        for (ContextMenu menu : windows(ContextMenu.class)) {
            List<MenuItem> items = new ArrayList<>(menu.getItems());
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof Menu) items.addAll(((Menu) items.get(i)).getItems());
                if (text.equals(items.get(i).getText())) return items.get(i);
            }
        }
        return null;
    }
}

/*
 * Static helpers shared by the windows: styling a stage, choosing a zip, showing errors, running
 * slow work behind the busy screen and writing the actions document. showError and runBusy hand
 * their dialogs to the FX thread with Platform.runLater, so they may be called from any thread.
 * generateActionDocs builds its dialog directly, so it has to run on the FX thread. The busy
 * screen is shown and hidden through the event bus as a pair.
 */
package app.core.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import app.core.events.HideBusyScreenEvent;
import app.core.events.ShowBusyScreenEvent;
import app.core.files.AppPaths;
import app.core.logging.AppLog;
import app.core.model.ControlState;
import app.core.pages.PageManager;
import app.frames.Messages;
import app.plugins.Plugin;
import app.plugins.PluginManager;
import app.util.AppEventBus;

import javafx.application.Platform;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public final class AppHelper {
    private AppHelper() {}

    /**
     * Puts the application stylesheet on the stage's scene as soon as it has one.
     */
    public static void initFonts(Stage stage) {
        String css = AppHelper.class.getResource("/deckpanel.css").toExternalForm();
        // Covers a stage that already has its scene; the listener below covers scenes set later.
        if (stage.getScene() != null) stage.getScene().getStylesheets().add(css);
        stage.sceneProperty().addListener((obs, oldScene, scene) -> {
            // The contains check keeps a scene from getting the sheet twice when it is set again
            // or already carries it.
            if (scene != null && !scene.getStylesheets().contains(css)) scene.getStylesheets().add(css);
        });
    }

    /**
     * Asks for a .zip file; null when none is chosen.
     */
    public static File chooseZip(Stage owner, String title) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(title);
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Zip", "*.zip"));
        // Blocks until the dialog closes.
        return chooser.showOpenDialog(owner);
    }

    public static void showError(String message) {
        // Posted to the FX thread because a Stage may only be created there, which lets background
        // threads report errors.
        Platform.runLater(() -> new MessageDialog(Messages.getString("General_error"), message).display());
    }

    /**
     * Runs the work off the FX thread behind the busy screen, then shows its result, or the
     * reason it failed, in a dialog with the given title.
     */
    public static void runBusy(String title, String busyText, Callable<String> work) {
        AppEventBus.getInstance().post(new ShowBusyScreenEvent(busyText));
        // A plain non-daemon thread, so the work runs off the FX thread.
        new Thread(() -> {
            String result;
            try {
                result = work.call();
            } catch (Exception e) {
                AppLog.getInstance().error(title, e.getMessage());
                // On failure the exception message becomes the dialog text; it can be null for
                // exceptions built without one.
                result = e.getMessage();
            }
            // Reached after success or a caught exception, so the busy screen comes down in both
            // cases.
            AppEventBus.getInstance().post(new HideBusyScreenEvent());
            // Copied into a final local because result is assigned twice and a lambda can only
            // capture effectively final variables.
            String message = result;
            Platform.runLater(() -> new MessageDialog(title, message).display());
        }).start();
    }

    /**
     * Writes the actions that a cell can run, and the loaded plug-ins, as Markdown into the temp dir.
     */
    public static void generateActionDocs() {
        // Each page becomes one list item; a page named Main with 5 columns and 3 rows gives "-
        // Main (5 x 3)".
        StringBuilder sb = new StringBuilder("# Deck Panel actions\n\n## Open page\nA cell opens the page that it links to. Pages:\n\n");
        for (ControlState page : PageManager.getInstance().getPages()) {
            sb.append("- ").append(page.getName()).append(" (").append(page.getColumns()).append(" x ").append(page.getRows()).append(")\n");
        }
        sb.append("\n## Plug-ins\n\n");
        for (Plugin plugin : PluginManager.getInstance().getPlugins()) {
            sb.append("- ").append(plugin.getName()).append("\n");
        }
        File file = new File(AppPaths.getTempDir(), "action_docs.md");
        try {
            // Creates the temp dir on first use; the mkdirs result is ignored because writeString
            // fails anyway if the dir is still missing.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), sb.toString());
            new MessageDialog("Docs", file.getAbsolutePath()).display();
        } catch (IOException e) {
            // showError posts to the FX thread, so the error dialog appears after this method
            // returns.
            showError(e.getMessage());
        }
    }
}

/*
 * Builds the pages sidebar as the inherited sidebar followed by a titled pane of premade tiles,
 * one for each .png file in the premade folder. The constructor gives the control list to
 * MainStage and draws the tiles at once, before any image exists. It then starts a daemon thread
 * that loads each icon and posts a PremadeIconReceivedEvent after every one. updatePremadeIcons
 * always rebuilds from MainStage's list on the FX thread, so any thread may call it.
 */
package app.tabs.pages;

import java.io.File;
import java.util.ArrayList;

import app.core.files.AppPaths;
import app.core.files.premade.events.PremadeIconReceivedEvent;
import app.frames.Messages;
import app.mainwindow.MainStage;
import app.pro.upgrades.premade.PremadeControl;
import app.util.AppEventBus;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

/**
 * The new pages sidebar: the legacy one plus the premade controls, the .png files of the premade
 * folder, whose icons load in the background.
 */
public final class PagesSidebar extends LegacyPagesSidebar {
    private final FlowPane premadePane = new FlowPane(8, 8);

    public PagesSidebar() {
        Label title = new Label(Messages.getString("Sidebar.title_premade"));
        title.getStyleClass().add("whiteLabel");
        getChildren().addAll(title, premadePane);
        ArrayList<PremadeControl> controls = new ArrayList<>();
        // The filter ignores case, so A.PNG is included. listFiles returns null when the folder is
        // missing or cannot be read, and that leaves the list empty.
        File[] files = new File(AppPaths.getSubDir("premade")).listFiles((dir, name) -> name.toLowerCase().endsWith(".png"));
        if (files != null) {
            for (File file : files) controls.add(new PremadeControl(file));
        }
        MainStage.instance.setPremadeControls(controls);
        updatePremadeIcons();
        // Icons load one after another at 48 by 48, keeping their ratio. Handlers for each event
        // run on this thread.
        Thread loader = new Thread(() -> {
            for (PremadeControl control : controls) {
                control.setImage(new Image(control.getFile().toURI().toString(), 48, 48, true, true));
                AppEventBus.getInstance().post(new PremadeIconReceivedEvent());
            }
        });
        loader.setDaemon(true);
        loader.start();
    }

    public void refresh() {
        showPages();
        updatePremadeIcons();
    }

    public void updatePremadeIcons() {
        Platform.runLater(() -> {
            premadePane.getChildren().clear();
            for (PremadeControl control : MainStage.instance.getPremadeControls()) {
                Label name = new Label(control.getName());
                name.getStyleClass().add("whiteLabel");
                VBox tile = new VBox(4, new ImageView(control.getImage()), name);
                tile.getStyleClass().add("premadeTile");
                premadePane.getChildren().add(tile);
            }
        });
    }
}

/*
 * Gallery tab. refresh clears the tiles and walks the icon dir and its subfolders, adding a 64 px
 * preview with the file name for each image, sorted by path. It runs once in the constructor and
 * again on each refresh.
 */
package app.tabs.assets;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import app.core.files.AppPaths;
import app.core.logging.AppLog;
import app.core.theme.ThemeManager;
import app.mainwindow.BaseTab;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Shows the images under the icon dir as tiles with their names.
 */
public final class AssetGalleryPanel extends BaseTab {
    private final FlowPane tiles = new FlowPane(12, 12);

    public AssetGalleryPanel() {
        getStyleClass().add("generalTabBackground");
        setStyle(ThemeManager.getInstance().getStyle());
        setPadding(new Insets(20));
        tiles.setStyle("-fx-background-color: transparent;");
        ScrollPane scroll = new ScrollPane(tiles);
        // Fitting to the width lets the FlowPane wrap tiles at the visible width instead of
        // growing sideways.
        scroll.setFitToWidth(true);
        scroll.setStyle("-fx-background-color: transparent; -fx-background: transparent;");
        VBox.setVgrow(scroll, Priority.ALWAYS);
        getChildren().add(scroll);
        refresh();
    }

    @Override
    public void refresh() {
        tiles.getChildren().clear();
        // Files.walk is recursive and its stream holds open directory handles, hence the
        // try-with-resources. A missing icon dir throws here, which logs an error and leaves the
        // gallery empty.
        try (Stream<Path> walk = Files.walk(Path.of(AppPaths.getIconDir()))) {
            // Matching uses the lowercased name, so Logo.PNG counts; the sort is by full path, so
            // a/z.png comes before b/a.png.
            walk.filter(p -> p.getFileName().toString().toLowerCase().matches(".*\\.(png|jpg|jpeg|gif)")).sorted().forEach(p -> {
                Label name = new Label(p.getFileName().toString());
                name.getStyleClass().add("whiteLabel");
                // The last true loads the image in the background, so refresh returns before the
                // files are decoded; 64 by 64 keeps the ratio and scales smoothly.
                VBox tile = new VBox(4, new ImageView(new Image(p.toUri().toString(), 64, 64, true, true, true)), name);
                tile.getStyleClass().add("assetTile");
                tiles.getChildren().add(tile);
            });
        } catch (IOException e) {
            AppLog.getInstance().error("Assets", "Could not list the icons: " + e.getMessage());
        }
    }
}

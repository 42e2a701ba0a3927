/*
 * Sizing helpers for regions. The fixed-size helpers set min, preferred and max to the same value,
 * so no layout pane can stretch or shrink the region.
 */
package app.util;

import javafx.scene.layout.Region;
import javafx.stage.Stage;

public final class LayoutUtils {
    private LayoutUtils() {}

    /**
     * The region follows the stage's size.
     */
    public static void bindToStage(Region region, Stage stage) {
        // Once the preferred size is bound, the fixed-size helpers throw when they try to set it.
        region.prefWidthProperty().bind(stage.widthProperty());
        region.prefHeightProperty().bind(stage.heightProperty());
    }

    /**
     * Fixes only the width and leaves the height to layout.
     */
    public static void setSize(Region region, double width) {
        setFixedWidth(region, width);
    }

    public static void setSize(Region region, double width, double height) {
        setFixedWidth(region, width);
        setFixedHeight(region, height);
    }

    public static void setFixedWidth(Region region, double width) {
        region.setMinWidth(width);
        region.setPrefWidth(width);
        region.setMaxWidth(width);
    }

    public static void setFixedHeight(Region region, double height) {
        region.setMinHeight(height);
        region.setPrefHeight(height);
        region.setMaxHeight(height);
    }
}

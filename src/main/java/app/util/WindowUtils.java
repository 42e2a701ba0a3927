/*
 * Sets a stage's four size limits in one call, passing the arguments through unchecked.
 */
package app.util;

import javafx.stage.Stage;

public final class WindowUtils {
    private WindowUtils() {}

    public static void setSizeLimits(Stage stage, double minWidth, double minHeight, double maxWidth, double maxHeight) {
        stage.setMinWidth(minWidth);
        stage.setMinHeight(minHeight);
        stage.setMaxWidth(maxWidth);
        stage.setMaxHeight(maxHeight);
    }
}

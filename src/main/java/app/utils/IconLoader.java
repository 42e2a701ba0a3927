/*
 * Turns a colour into CSS hex by rounding each channel to 0-255, so red 1.0, green 0.5, blue 0
 * gives "#ff8000"; opacity is dropped.
 */
package app.utils;

import javafx.scene.paint.Color;

public final class IconLoader {
    private IconLoader() {}

    /**
     * The colour in its CSS form "#rrggbb".
     */
    public static String load(Color color) {
        return String.format("#%02x%02x%02x", Math.round(color.getRed() * 255), Math.round(color.getGreen() * 255),
                Math.round(color.getBlue() * 255));
    }
}

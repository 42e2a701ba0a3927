/*
 * Loads a table of integer ids to colours from a classpath resource into a static map, which get
 * then reads; initialize must run first.
 */
package app.core.theme;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javafx.scene.paint.Color;

/**
 * The integration colours, read from the shipped table icon_colors.properties (id=#rrggbb).
 */
public final class Icons {
    private static final Map<Integer, Color> colors = new HashMap<>();

    private Icons() {}

    public static void initialize() {
        Properties table = new Properties();
        try (InputStream in = Icons.class.getResourceAsStream("/icon_colors.properties")) {
            table.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("icon_colors.properties is missing", e);
        }
        // Every key must parse as an integer and every value as a web colour, otherwise the
        // exception ends initialize. get returns null for an id that is not in the table.
        table.forEach((id, color) -> colors.put(Integer.parseInt((String) id), Color.web((String) color)));
    }

    public static Color get(int id) {
        return colors.get(id);
    }
}

/*
 * Singleton cache keyed by resource name, or by name or file path plus size and colour, so each
 * variant loads once. Every method is synchronized because the plain HashMap is shared.
 */
package app.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * Images of the /images/ resources and of files, loaded once per name and size.
 */
public final class ImageCache {
    private static final ImageCache instance = new ImageCache();
    private final Map<String, Image> cache = new HashMap<>();

    public static ImageCache getInstance() {
        return instance;
    }

    public synchronized Image getImage(String name) {
        return cache.computeIfAbsent(name, n -> new Image(ImageCache.class.getResource("/images/" + n).toExternalForm()));
    }

    public synchronized Image getImage(String name, double width, double height) {
        return cache.computeIfAbsent(name + "@" + width + "x" + height,
                n -> new Image(ImageCache.class.getResource("/images/" + name).toExternalForm(), width, height, true, true));
    }

    /**
     * The file at that size, each pixel recoloured to the colour and keeping its own opacity.
     */
    public synchronized Image get(File file, double width, double height, Color color) {
        return cache.computeIfAbsent(file.getAbsolutePath() + "@" + width + "x" + height + color, n -> {
            Image source = new Image(file.toURI().toString(), width, height, true, true);
            // Keeping the ratio can make one side smaller than requested, so the real size is read
            // back. A zero size still gives a 1 by 1 image with nothing drawn.
            int w = (int) source.getWidth(), h = (int) source.getHeight();
            WritableImage image = new WritableImage(Math.max(w, 1), Math.max(h, 1));
            PixelReader reader = source.getPixelReader();
            PixelWriter writer = image.getPixelWriter();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // deriveColor scales the colour's opacity by the pixel's, so an opaque colour
                    // on a half-transparent pixel gets 0.5.
                    writer.setColor(x, y, color.deriveColor(0, 1, 1, reader.getColor(x, y).getOpacity()));
                }
            }
            return image;
        });
    }
}

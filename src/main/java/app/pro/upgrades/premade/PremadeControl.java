/*
 * Pairs a premade file with an Image that is set later; the field is volatile, so an image set
 * from a background thread is seen by other threads.
 */
package app.pro.upgrades.premade;

import java.io.File;

import javafx.scene.image.Image;

/**
 * A premade control: a .png of the premade folder, its image loaded in the background.
 */
public final class PremadeControl {
    private final File file;
    private volatile Image image = null;

    public PremadeControl(File file) {
        this.file = file;
    }

    public String getName() {
        // Strips one trailing .png in any case: Arrow.PNG gives Arrow, while a.png.bak stays
        // unchanged.
        return file.getName().replaceAll("(?i)\\.png$", "");
    }

    public File getFile() { return file; }
    public Image getImage() { return image; }
    public void setImage(Image image) { this.image = image; }
}

/*
 * Base type for every row of the settings list: a row is a title or a category item, tagged with a
 * group that decides which section lists it. Subclasses pass type, group, title and icon path to
 * the constructor, may set a CSS color for the icon tile, and override populate to fill the detail
 * pane with addTitleLabel and addControl.
 */
package app.settings.ui.category;

import app.util.ImageCache;
import app.settings.ui.SettingControl;
import app.settings.ui.SettingControls;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class SettingsItem {
    /**
     * Only TYPE_ITEM rows are drawn as clickable categories; TYPE_TITLE rows are section headings.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TITLE = 1; // Title
    public static final int TYPE_ITEM = 2; // Category item

    /**
     * The list compares group values only for equality, so their numeric order does not set the
     * section order.
     */
    public static final int GROUP_MAIN = 0;
    public static final int GROUP_PLUGIN = 10;
    public static final int GROUP_PLUGIN_INTERNAL = 20;
    public static final int GROUP_INFORMATION = 30;

    private int type = TYPE_UNKNOWN;
    private int group = GROUP_MAIN;
    private String title = "root";
    private String iconPath = "root.png";
    private String color = "#4682d4";

    public SettingsItem() {}

    public SettingsItem(int type, int group, String title, String iconPath) {
        this.type = type;
        this.title = title;
        this.iconPath = iconPath;
        this.group = group;
    }

    @Override
    public String toString() {
        return title;
    }

    public final int getType() {
        return type;
    }
    public final String getTitle() {
        return title;
    }
    /**
     * Nothing is stored in the item; each call asks ImageCache for iconPath, and subclasses may
     * override this method.
     */
    public Image getIcon() {
        return ImageCache.getInstance().getImage(iconPath);
    }
    public final int getGroup() {
        return group;
    }
    public final String getColor() { return color; }

    public final void setColor(String s) { color = s; }

    /**
     * The default adds nothing, so the detail pane stays empty for an item that does not override
     * it.
     */
    public void populate(VBox vbox) {
    }

    protected final void addTitleLabel(Pane pane) {
        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("SettingV2CategoryTitle");
        pane.getChildren().add(titleLabel);
    }

    /**
     * A null node from SettingControls.build is skipped rather than added.
     */
    protected static void addControl(Pane pane, SettingControl setting) {
        Node n = SettingControls.build(setting);
        if (n != null) {
            pane.getChildren().add(n);
        }
    }
}

/*
 * Category for a row listed under the plugin title. The no-argument form uses fixed text and
 * color. The Plugin form takes the plugin's name and color and keeps the plugin for icon lookup.
 */
package app.settings.ui.category;

import app.core.theme.Icons;
import app.plugins.Plugin;
import app.frames.Messages;
import app.utils.IconLoader;
import app.util.ImageCache;

import java.io.File;

import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public final class PluginCategory extends SettingsItem {
    private Plugin plugin = null;

    public PluginCategory() {
        super(SettingsItem.TYPE_ITEM, SettingsItem.GROUP_PLUGIN_INTERNAL, Messages.getString("Settings.option.lightroom"), "cat_lightroom.png");
        setColor(IconLoader.load(Icons.get(15)));
    }

    public PluginCategory(Plugin plugin) {
        super(SettingsItem.TYPE_ITEM, SettingsItem.GROUP_PLUGIN_INTERNAL, plugin.getName(), "cat_lightroom.png");
        this.plugin = plugin;
        setColor(this.plugin.getColor());
    }

    /**
     * Falls back to the shared cat_plugin.png when there is no plugin, when the path is null or
     * blank, when the file does not exist, or when the trimmed path does not end in .png in any
     * letter case. Otherwise ImageCache loads the plugin's file at 24 by 24 with white passed as
     * the color, so "Icon.PNG" qualifies but "icon.jpg" does not.
     */
    @Override
    public final Image getIcon() {
        if (plugin == null) {
            return ImageCache.getInstance().getImage("cat_plugin.png");
        }
        if (plugin.getPath() == null || plugin.getPath().trim().isEmpty()) {
            return ImageCache.getInstance().getImage("cat_plugin.png");
        }
        File file = new File(plugin.getPath());
        if (!file.exists() || !plugin.getPath().trim().toLowerCase().endsWith(".png")) {
            return ImageCache.getInstance().getImage("cat_plugin.png");
        }
        return ImageCache.getInstance().get(file, 24,24, Color.WHITE);
    }

    @Override
    public final void populate(VBox pane) {
        addTitleLabel(pane);
    }
}

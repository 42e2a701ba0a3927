/*
 * Category listed in the plugin group; its icon tile color comes from IconLoader for an Icons
 * entry, and its detail pane shows only its title label.
 */
package app.settings.ui.category;

import app.core.theme.Icons;
import app.frames.Messages;
import app.utils.IconLoader;

import javafx.scene.layout.VBox;

public final class LightroomCategory extends SettingsItem {
    public LightroomCategory() {
        super(SettingsItem.TYPE_ITEM, SettingsItem.GROUP_PLUGIN, Messages.getString("Settings.option.lightroom"), "cat_lightroom.png");
        setColor(IconLoader.load(Icons.get(15)));
    }

    @Override
    public final void populate(VBox pane) {
        addTitleLabel(pane);
    }
}

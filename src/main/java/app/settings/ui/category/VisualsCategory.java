/*
 * Main-group category with its own title and icon; selecting it adds only its title label to the
 * detail pane.
 */
package app.settings.ui.category;

import app.frames.Messages;

import javafx.scene.layout.VBox;

public final class VisualsCategory extends SettingsItem {
    public VisualsCategory() {
        super(SettingsItem.TYPE_ITEM, SettingsItem.GROUP_MAIN, Messages.getString("Settings.option.visual"), "cat_visuals.png");
    }

    @Override
    public final void populate(VBox pane) {
        addTitleLabel(pane);
    }
}

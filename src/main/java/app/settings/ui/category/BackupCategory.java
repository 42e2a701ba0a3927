/*
 * Category in the main group with its own title and icon; showing it puts only its title label
 * into the detail pane.
 */
package app.settings.ui.category;

import app.frames.Messages;

import javafx.scene.layout.VBox;

public final class BackupCategory extends SettingsItem {
    public BackupCategory() {
        super(SettingsItem.TYPE_ITEM, SettingsItem.GROUP_MAIN, Messages.getString("Settings.option.backup"), "cat_backup.png");
    }

    @Override
    public final void populate(VBox pane) {
        addTitleLabel(pane);
    }
}

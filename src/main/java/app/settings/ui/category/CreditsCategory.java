/*
 * Category in the information group, near the end of the list; opening it adds only its title
 * label to the detail pane.
 */
package app.settings.ui.category;

import app.frames.Messages;

import javafx.scene.layout.VBox;

public final class CreditsCategory extends SettingsItem {
    public CreditsCategory() {
        super(SettingsItem.TYPE_ITEM, SettingsItem.GROUP_INFORMATION, Messages.getString("Settings.option.credits"), "cat_credits.png");
    }

    @Override
    public final void populate(VBox pane) {
        addTitleLabel(pane);
    }
}

/*
 * Builds the settings categories once, on the first getInstance call, and keeps them in an
 * immutable list in a fixed order.
 */
package app.settings.ui;

import java.util.List;

import app.settings.ui.category.BackupCategory;
import app.settings.ui.category.CreditsCategory;
import app.settings.ui.category.GeneralCategory;
import app.settings.ui.category.InfoCategory;
import app.settings.ui.category.LightroomCategory;
import app.settings.ui.category.ObsCategory;
import app.settings.ui.category.PhilipsHueCategory;
import app.settings.ui.category.PhotoshopCategory;
import app.settings.ui.category.PluginCategory;
import app.settings.ui.category.SecurityCategory;
import app.settings.ui.category.SettingsItem;
import app.settings.ui.category.TwitchCategory;
import app.settings.ui.category.VisualsCategory;
import app.settings.ui.category.XsplitCategory;

/**
 * The settings categories in list order; each group's entries go under its title.
 */
public final class CategoryRegistry {
    private static CategoryRegistry instance = null;
    /**
     * List.of gives an unmodifiable list, so callers cannot add, remove or reorder categories;
     * General comes first and Credits last.
     */
    public final List<SettingsItem> categories;

    private CategoryRegistry() {
        // Each category is constructed once here, and every caller shares the same objects.
        categories = List.of(new GeneralCategory(), new SecurityCategory(), new VisualsCategory(), new BackupCategory(),
                new TwitchCategory(), new ObsCategory(), new PhilipsHueCategory(), new PhotoshopCategory(),
                new LightroomCategory(), new XsplitCategory(), new PluginCategory(), new InfoCategory(),
                new CreditsCategory());
    }

    /**
     * Synchronized, so two threads calling at once cannot build two registries, each with its own
     * category objects.
     */
    public static synchronized CategoryRegistry getInstance() {
        if (instance == null) {
            instance = new CategoryRegistry();
        }
        return instance;
    }
}

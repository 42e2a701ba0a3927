/*
 * Sidebar of the asset gallery tab: its title plus the applied state, read once at construction.
 */
package app.tabs.assets;

import app.frames.Messages;
import app.tabs.TabSidebar;

public final class AssetGallerySidebar extends TabSidebar {
    public AssetGallerySidebar() {
        super(Messages.getString("MainStage.title_asset_gallery"));
        showAppliedState();
    }
}

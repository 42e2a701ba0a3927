/*
 * Sidebar of the guides tab; it shows only the title, with no applied state.
 */
package app.tabs.guides;

import app.frames.Messages;
import app.tabs.TabSidebar;

public final class GuidesSidebar extends TabSidebar {
    public GuidesSidebar() {
        super(Messages.getString("MainStage.title_guides_and_help"));
    }
}

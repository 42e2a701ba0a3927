/*
 * Sidebar of the global events tab, showing its title and the applied state read at construction.
 */
package app.tabs.events;

import app.frames.Messages;
import app.tabs.TabSidebar;

public final class GlobalEventsSidebar extends TabSidebar {
    public GlobalEventsSidebar() {
        super(Messages.getString("MainStage.title_global_events"));
        showAppliedState();
    }
}

/*
 * Sidebar of the logs tab, showing only its title.
 */
package app.tabs.logs;

import app.frames.Messages;
import app.tabs.TabSidebar;

public final class LogsSidebar extends TabSidebar {
    public LogsSidebar() {
        super(Messages.getString("MainStage.title_logs"));
    }
}

/*
 * Global states sidebar, titled from the messages bundle, showing the applied state once it is
 * built.
 */
package app.tabs.states;

import app.frames.Messages;
import app.tabs.TabSidebar;

public final class GlobalStatesSidebar extends TabSidebar {
    public GlobalStatesSidebar() {
        super(Messages.getString("MainStage.title_global_states"));
        showAppliedState();
    }
}

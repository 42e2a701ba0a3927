/*
 * Sidebar of the flow templates tab, showing its title and the applied state read at construction.
 */
package app.tabs.flows;

import app.frames.Messages;
import app.tabs.TabSidebar;

public final class FlowTemplatesSidebar extends TabSidebar {
    public FlowTemplatesSidebar() {
        super(Messages.getString("MainStage.title_flow_templates"));
        showAppliedState();
    }
}

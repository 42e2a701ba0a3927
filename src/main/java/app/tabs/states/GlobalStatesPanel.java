/*
 * Turns every StateStore state into a "name = value" line for ListTab, which is given the
 * label_none message at construction.
 */
package app.tabs.states;

import java.util.ArrayList;
import java.util.List;

import app.core.state.StateStore;
import app.frames.Messages;
import app.tabs.ListTab;

/**
 * Lists the global states with their values.
 */
public final class GlobalStatesPanel extends ListTab {
    public GlobalStatesPanel() {
        super(Messages.getString("GlobalStates.label_none"));
    }

    @Override
    protected List<String> items() {
        // Order follows the state map's iteration, and volume set to 7 gives "volume = 7".
        List<String> items = new ArrayList<>();
        StateStore.getInstance().getStates().forEach((name, value) -> items.add(name + " = " + value));
        return items;
    }
}

/*
 * List tab over EventBridge.getEvents; each refresh takes a fresh copy, so events that arrive
 * later show only after the next refresh.
 */
package app.tabs.events;

import java.util.List;

import app.frames.Messages;
import app.tabs.ListTab;

/**
 * Lists the events received since the start, newest first.
 */
public final class GlobalEventsPanel extends ListTab {
    public GlobalEventsPanel() {
        super(Messages.getString("GlobalEvents.label_none"));
    }

    @Override
    protected List<String> items() {
        return EventBridge.getEvents();
    }
}

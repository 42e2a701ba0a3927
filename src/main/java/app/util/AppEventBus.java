/*
 * Singleton around one Guava EventBus. post calls every @Subscribe method for the event's type
 * synchronously, and an exception in a handler is logged by Guava, not thrown to the poster.
 */
package app.util;

import com.google.common.eventbus.EventBus;

/**
 * The program's one event bus; handlers run on the posting thread.
 */
public final class AppEventBus {
    private static final AppEventBus instance = new AppEventBus();
    private final EventBus bus = new EventBus("deckpanel");

    public static AppEventBus getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}

/*
 * Copies event bus posts into a shared list of lines and into the state store. start must be
 * called to register the instance; until then nothing is recorded.
 */
package app.tabs.events;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.common.eventbus.Subscribe;

import app.core.state.StateStore;
import app.integrations.twitch.TwitchEventType;
import app.util.AppEventBus;

/**
 * Takes the Twitch events from the bus: each sets the global state twitch_<type> to its value
 * and is added to the events received, newest first.
 */
public final class EventBridge {
    private static final EventBridge instance = new EventBridge();
    /**
     * Static, and guarded by the EventBridge class lock, which getEvents also holds as a static
     * synchronized method.
     */
    private static final List<String> events = new ArrayList<>();

    public static void start() {
        AppEventBus.getInstance().register(instance);
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    @Subscribe
    public void onTwitchEvent(TwitchEventType type) {
        synchronized (EventBridge.class) {
            // Inserting at index 0 keeps the newest line first; each line is the time, the name
            // and the value, joined by two spaces.
            events.add(0, new SimpleDateFormat("HH:mm:ss").format(new Date()) + "  " + type.name() + "  " + type.getValue());
        }
        // The key is twitch_ plus the lowercased name, so a constant named X_Y sets twitch_x_y;
        // this runs outside the list lock.
        StateStore.getInstance().setState("twitch_" + type.name().toLowerCase(), type.getValue());
    }
}

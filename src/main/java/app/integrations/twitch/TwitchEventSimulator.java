/*
 * Posts the given enum constant itself on the app event bus, so subscribers receive the constant
 * as the event object.
 */
package app.integrations.twitch;

import app.util.AppEventBus;

/**
 * Posts a Twitch event on the bus as if Twitch had sent it.
 */
public final class TwitchEventSimulator {
    private TwitchEventSimulator() {}

    public static void trigger(TwitchEventType type) {
        AppEventBus.getInstance().post(type);
    }
}

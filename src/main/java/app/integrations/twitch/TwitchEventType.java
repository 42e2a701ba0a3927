/*
 * Lists event kinds, each carrying a fixed text that getValue returns unchanged; BITS holds its
 * amount as the string "5".
 */
package app.integrations.twitch;

/**
 * The Twitch events, each with the value that it carries.
 */
public enum TwitchEventType {
    SUBSCRIBER_1("Tier 1"),
    SUBSCRIBER_2("Tier 2"),
    SUBSCRIBER_3("Tier 3"),
    SUBSCRIBER_4("Tier 4"),
    SUBSCRIBER_5("Tier 5"),
    HEADPATS("Headpats"),
    CHOCOBO_RUSH("Chocobo Rush!"),
    BITS("5"),
    WHISPER("Deck_Panel");

    private final String value;

    TwitchEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

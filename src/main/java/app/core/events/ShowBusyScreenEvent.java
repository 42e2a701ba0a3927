/*
 * Posted by AppHelper.runBusy before its work starts, carrying the text the busy screen shows.
 */
package app.core.events;

public final class ShowBusyScreenEvent {
    private final String message;

    public ShowBusyScreenEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

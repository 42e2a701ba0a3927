/*
 * Posted by AppHelper.runBusy once its work ends, to take the busy screen down.
 */
package app.core.events;

public final class HideBusyScreenEvent {
}

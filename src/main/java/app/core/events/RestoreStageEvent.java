/*
 * A marker event with no data; the event's type alone is the message.
 */
package app.core.events;

public final class RestoreStageEvent {
}

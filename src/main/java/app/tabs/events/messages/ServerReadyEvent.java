/*
 * An event with no fields; its type alone carries the signal.
 */
package app.tabs.events.messages;

public final class ServerReadyEvent {
}

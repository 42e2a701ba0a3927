/*
 * Declares an empty final class with no fields or methods, so its instances carry no data.
 */
package app.core.files.premade.events;

public final class PremadeIconReceivedEvent {
}

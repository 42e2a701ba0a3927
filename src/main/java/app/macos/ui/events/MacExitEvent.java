/*
 * An empty marker event; posting it makes MacTrayManager remove its tray icon.
 */
package app.macos.ui.events;

public final class MacExitEvent {
}

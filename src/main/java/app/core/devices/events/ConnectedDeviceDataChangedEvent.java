/*
 * Posted after a device renames itself with a NAME line; it carries no data.
 */
package app.core.devices.events;

public final class ConnectedDeviceDataChangedEvent {
}

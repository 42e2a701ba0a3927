/*
 * Posted by DeviceManager whenever a device is added to or removed from its list.
 */
package app.core.devices.connection.events;

public final class ConnectionStatesChangedEvent {
}

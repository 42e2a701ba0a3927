/*
 * Posted for a device whose HELLO reports an app version below 2.0.0, carrying the device itself.
 */
package app.core.events;

import app.core.devices.connection.Device;

public final class NeedMobileUpdateEvent {
    private final Device device;

    public NeedMobileUpdateEvent(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}

package app.core.model;

/**
 * A press on a cell by a device.
 */
public final class GridEvent {
    private final String deviceName;

    public GridEvent(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}

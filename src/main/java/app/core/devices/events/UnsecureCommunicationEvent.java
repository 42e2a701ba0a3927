/*
 * Posted by DeviceManager on a HELLO that must be allowed first; its pair is what
 * NotificationBuilder.withDevice takes.
 */
package app.core.devices.events;

/**
 * A locked program met a device whose id and code are not allowed.
 */
public final class UnsecureCommunicationEvent {
    private final String code;
    private final String deviceId;

    /**
     * Takes the code before the device id, the same order as withDevice.
     */
    public UnsecureCommunicationEvent(String code, String deviceId) {
        this.code = code;
        this.deviceId = deviceId;
    }

    public String getCode() { return code; }
    public String getDeviceId() { return deviceId; }
}

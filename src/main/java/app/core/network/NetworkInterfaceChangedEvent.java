/*
 * Carries the chosen network interface text; DeviceManager logs it and restarts the server when it
 * arrives.
 */
package app.core.network;

public final class NetworkInterfaceChangedEvent {
    private final String selection;

    public NetworkInterfaceChangedEvent(String selection) {
        this.selection = selection;
    }

    public String getSelection() {
        return selection;
    }
}

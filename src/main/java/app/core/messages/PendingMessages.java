/*
 * A singleton, lock-guarded queue of lines that DeviceManager.broadcast holds back until the
 * server is ready. sendPending passes each line to DeviceManager.sendToAll in arrival order, then
 * empties the queue; getPending returns a copy.
 */
package app.core.messages;

import java.util.ArrayList;
import java.util.List;

import app.core.devices.connection.DeviceManager;

/**
 * Messages to the devices that came before the server was ready.
 */
public final class PendingMessages {
    private static final PendingMessages instance = new PendingMessages();
    private final List<String> pending = new ArrayList<>();

    public static PendingMessages getInstance() {
        return instance;
    }

    public synchronized void add(String line) {
        pending.add(line);
    }

    public synchronized List<String> getPending() {
        return new ArrayList<>(pending);
    }

    public synchronized void sendPending() {
        // sendToAll has no ready check, so flushing does not queue the lines again.
        pending.forEach(DeviceManager.getInstance()::sendToAll);
        pending.clear();
    }
}

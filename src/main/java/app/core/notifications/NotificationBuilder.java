/*
 * A fluent builder for one Action: each with-method sets a field and returns the builder, and
 * build fixes the deadline. build returns the same Action object each time, so one builder makes
 * one action. When the action runs before its deadline it stores the device pair as allowed, then
 * finishes the waiting handshake through DeviceManager.allow.
 */
package app.core.notifications;

import app.core.devices.connection.DeviceManager;
import app.core.files.AppPaths;

/**
 * Builds a notification's action: a button that allows a blocked device while its timeout runs.
 */
public final class NotificationBuilder {
    private final Action action = new Action();
    private long timeoutSeconds = 0;

    public NotificationBuilder withId(String id) {
        action.id = id;
        return this;
    }

    public NotificationBuilder withLabel(String label) {
        action.label = label;
        return this;
    }

    public NotificationBuilder withTimeout(long seconds) {
        timeoutSeconds = seconds;
        return this;
    }

    public NotificationBuilder withDevice(String code, String devId) {
        action.code = code;
        action.devId = devId;
        return this;
    }

    public NotificationBuilder withHighlight(boolean highlight) {
        action.highlight = highlight;
        return this;
    }

    public Action build() {
        // The clock starts at build, not when the action is shown: withTimeout(30) built at time t
        // gives t + 30000 ms, while 0 or less gives Long.MAX_VALUE, which no clock value exceeds.
        action.deadline = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000 : Long.MAX_VALUE;
        return action;
    }

    public static final class Action {
        String id;
        String label;
        String code;
        String devId;
        boolean highlight;
        long deadline;

        public String getLabel() { return label; }
        public boolean isHighlight() { return highlight; }

        /**
         * Remembers the device as allowed and completes its handshake; false once the timeout
         * has passed.
         */
        public boolean run() {
            // A run at exactly the deadline still counts.
            if (System.currentTimeMillis() > deadline) return false;
            // Stored before allow, so the pair is remembered even if no matching device is
            // waiting; a failed write is only logged and the handshake still finishes.
            AppPaths.allowDevice(devId, code);
            DeviceManager.getInstance().allow(devId, code);
            return true;
        }
    }
}

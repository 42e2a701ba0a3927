/*
 * Schedules repeated update checks on a single daemon thread and turns a found update into a
 * notification. The last announced version is kept, so later checks that find the same version add
 * nothing; reset forgets it.
 */
package app.core.update;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.core.notifications.NotificationCenter;
import app.frames.Messages;
import app.util.NotificationMessage;

/**
 * Keeps the update found last and checks for one soon after the start and then every few hours.
 */
public final class Updater {
    private static ScheduledExecutorService scheduler = null;
    private static String availableVersion = null;

    private Updater() {}

    public static synchronized void reset() {
        availableVersion = null;
    }

    /**
     * Records the update and tells of it in a notification, once per version until reset.
     */
    public static void setAvailableUpdate(String notes, String version) {
        synchronized (Updater.class) {
            // The check and the set both happen under the class lock, so two checks reporting the
            // same version at once give one notification.
            if (version.equals(availableVersion)) return;
            availableVersion = version;
        }
        NotificationMessage message = new NotificationMessage();
        // Because the id is per version, a repeat notice for that version after a reset replaces
        // the earlier one in NotificationCenter.
        message.setId("UPDATE_" + version);
        message.setTitle(Messages.getString("Update.title_available", version));
        message.setMessage(notes);
        message.setDate(new Date());
        message.setImportance(1);
        NotificationCenter.getInstance().addMessage(message);
    }

    public static synchronized void scheduleChecks() {
        if (scheduler != null) scheduler.shutdownNow();
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "update-check");
            thread.setDaemon(true);
            return thread;
        });
        // The first run comes after 5 seconds, then one every 14400 seconds (4 hours). Each run
        // only starts a new UpdateCheck thread, and calling scheduleChecks again shuts the
        // previous schedule down first.
        scheduler.scheduleAtFixedRate(() -> new UpdateCheck((available, notes, version) -> {
            if (available) setAvailableUpdate(notes, version);
        }).start(), 5, 4 * 60 * 60, TimeUnit.SECONDS);
    }
}

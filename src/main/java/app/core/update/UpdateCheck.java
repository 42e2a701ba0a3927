/*
 * Runs on its own daemon thread. It fetches the text at the configured URL and compares the first
 * line with the running version. The result goes to the callback on this same thread, not on the
 * JavaFX one.
 */
package app.core.update;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import app.core.MainJavaFXApp;
import app.core.logging.AppLog;
import app.core.utilities.Pref;

/**
 * Reads the version file at the updateUrl preference (first line the newest version, the rest
 * its notes) and calls back whether it is newer than this program. Any failure counts as no
 * update and is logged.
 */
public final class UpdateCheck extends Thread {
    public interface Callback {
        void done(boolean updateAvailable, String notes, String version);
    }

    private final Callback callback;

    public UpdateCheck(Callback callback) {
        this.callback = callback;
        setDaemon(true);
    }

    @Override
    public void run() {
        String url = Pref.getInstance().getString("updateUrl");
        try {
            URLConnection connection = new URL(url).openConnection();
            // Both limits are 5 seconds, so an unresponsive server fails the check instead of
            // blocking the thread.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            String version;
            String notes;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // An empty response makes readLine return null and throw here, which the catch
                // treats like any other failure.
                version = in.readLine().trim();
                notes = in.lines().collect(Collectors.joining("\n"));
            }
            boolean newer = AppVersion.parse(version).compareTo(AppVersion.parse(MainJavaFXApp.appVersion)) > 0;
            callback.done(newer, notes, version);
        } catch (Exception e) {
            AppLog.getInstance().error("Update", "Update check at " + url + " failed: " + e);
            // On failure the callback still runs once, with false, empty notes and this program's
            // own version.
            callback.done(false, "", MainJavaFXApp.appVersion);
        }
    }
}

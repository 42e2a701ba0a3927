/*
 * Holds name-value pairs sorted by name, loaded from a properties file and rewritten in full on
 * each setState. A change is stored and saved under the instance lock, then broadcast to the
 * devices outside it. The instance starts empty, so initialize must run before getStates reflects
 * the file.
 */
package app.core.state;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import app.core.devices.connection.DeviceManager;
import app.core.files.AppPaths;
import app.core.logging.AppLog;

/**
 * The global states (name and value), kept in states.properties of the profile dir. Setting one
 * saves it and sends it to the devices as a STATE line.
 */
public final class StateStore {
    private static final StateStore instance = new StateStore();
    private final File file = new File(AppPaths.getProfileDir(), "states.properties");
    private final Map<String, String> states = new TreeMap<>();

    public static StateStore getInstance() {
        return instance;
    }

    public void initialize() {
        try {
            reloadStates();
        } catch (IOException | IllegalArgumentException e) {
            AppLog.getInstance().error("States", "Could not read the global states: " + e.getMessage());
        }
    }

    /**
     * Reads the states file again; a file that does not parse throws and leaves the states as
     * they were.
     */
    public synchronized void reloadStates() throws IOException {
        Properties props = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            }
        }
        // A missing file still clears the map, so deleting the file empties the states on the next
        // reload.
        states.clear();
        props.forEach((name, value) -> states.put((String) name, (String) value));
    }

    public synchronized Map<String, String> getStates() {
        return new TreeMap<>(states);
    }

    public void setState(String name, String value) {
        synchronized (this) {
            states.put(name, value);
            Properties props = new Properties();
            props.putAll(states);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                props.store(out, "Deck Panel global states");
            } catch (IOException e) {
                AppLog.getInstance().error("States", "Could not save the global states: " + e.getMessage());
            }
        }
        // For example setState("scene", "live") sends STATE scene live; the value is sent as
        // given, spaces included.
        DeviceManager.getInstance().broadcast("STATE " + name + " " + value);
    }
}

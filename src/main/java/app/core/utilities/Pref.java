/*
 * Holds the preferences in one Properties object. It is loaded from the profile dir when the
 * lazily created instance is first requested and rewritten in full on every setString. Typed
 * getters read the string values and fall back to defaults. A file that fails to load is reported
 * on standard error, and the preferences then start empty.
 */
package app.core.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import app.core.files.AppPaths;

/**
 * The preferences: one properties file in the profile dir, saved on each set.
 */
public final class Pref {
    private static Pref instance = null;

    private final File file = new File(AppPaths.getProfileDir(), "preferences.properties");
    private final Properties props = new Properties();

    private Pref() {
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException | IllegalArgumentException e) {
                System.err.println("Could not read the preferences: " + e.getMessage());
            }
        }
    }

    public static synchronized Pref getInstance() {
        if (instance == null) {
            instance = new Pref();
        }
        return instance;
    }

    public synchronized String getString(String key) {
        return props.getProperty(key);
    }

    public synchronized void setString(String key, String value) {
        // Each set writes the whole file; if the save fails, only the in-memory value has changed.
        props.setProperty(key, value);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "Deck Panel preferences");
        } catch (IOException e) {
            System.err.println("Could not save the preferences: " + e.getMessage());
        }
    }

    private int getInt(String key, int defaultValue) {
        try {
            // A missing key gives null, which parseInt rejects just like a non-number, so both
            // return the default: with no port key, getPort gives 12136.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int getPort() { return getInt("port", 12136); }
    public void setPort(int port) { setString("port", port + ""); }
    public int getUsbPort() { return getInt("usbPort", 12137); }
    public void setUsbPort(int port) { setString("usbPort", port + ""); }
    /**
     * These flags are true only for the text "true" in any letter case; a missing key reads as
     * false.
     */
    public boolean isNewSidebarEnabled() { return Boolean.parseBoolean(getString("newSidebar")); }
    public boolean isDevToolsEnabled() { return Boolean.parseBoolean(getString("devTools")); }
    public boolean isLocked() { return Boolean.parseBoolean(getString("locked")); }
    public void setConnectionType(String type) { setString("connectionType", type); }
}

/*
 * Singleton that reads and writes strings through Pref and parses booleans from them.
 */
package app.util;

import app.core.utilities.Pref;

/**
 * Typed access to the same store as Pref.
 */
public final class AppSettings {
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        // A missing key gives the default. Any stored text except "true" in some letter case,
        // "yes" for example, gives false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String getString(String key) {
        return Pref.getInstance().getString(key);
    }

    public void setString(String key, String value) {
        Pref.getInstance().setString(key, value);
    }
}

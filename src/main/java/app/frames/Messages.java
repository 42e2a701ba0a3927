/*
 * Looks texts up in the default messages bundle and fills numbered placeholders by plain text
 * replacement.
 */
package app.frames;

import java.util.ResourceBundle;

/**
 * The program's texts from messages.properties; {0}, {1}, ... are filled with the arguments.
 */
public final class Messages {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("messages");

    private Messages() {}

    public static String getString(String key, String... args) {
        String text = bundle.getString(key);
        for (int i = 0; i < args.length; i++) {
            // This is a plain replace, not MessageFormat: "Version {0}" with "2.1" gives "Version
            // 2.1". A missing key throws MissingResourceException.
            text = text.replace("{" + i + "}", args[i]);
        }
        return text;
    }
}

/*
 * Reads os.name in lower case, defaulting to empty text. An unknown system therefore counts as
 * neither Mac nor Windows and gets native maximizing, while "Mac OS X" matches isMac.
 */
package app.util;

public final class PlatformUtils {
    private PlatformUtils() {}

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase();
    }

    public static boolean isMac() {
        return osName().startsWith("mac");
    }

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    /**
     * Off Windows the window manager maximizes the undecorated window itself.
     */
    public static boolean usesNativeMaximize() {
        return !isWindows();
    }
}

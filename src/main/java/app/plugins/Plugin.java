/*
 * Wraps one plug-in folder. The constructor reads its plugin.properties once, the getters read
 * settings from it with defaults, and start and stop manage at most one child process per Plugin.
 * PluginManager constructs these, calls start right after construction and calls stop from
 * stopPlugins.
 */
package app.plugins;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A plug-in folder of the plugin dir, described by its plugin.properties (name, color, icon,
 * hidden, start).
 */
public final class Plugin {
    private final File folder;
    private final Properties props = new Properties();
    /**
     * Null until start launches a command; it stays null when the start property is empty.
     */
    private Process process = null;

    Plugin(File folder) throws IOException {
        this.folder = folder;
        try (InputStream in = new FileInputStream(new File(folder, "plugin.properties"))) {
            props.load(in);
        }
    }

    /**
     * Falls back to the folder name, so a folder demo with no name key gives demo.
     */
    public String getName() { return props.getProperty("name", folder.getName()); }
    public String getColor() { return props.getProperty("color", "#4682d4"); }
    /**
     * parseBoolean is true only for the text true in any case; a missing key or any other text
     * keeps the plug-in visible.
     */
    public boolean isHidden() { return Boolean.parseBoolean(props.getProperty("hidden")); }

    /**
     * The icon file, or null when the plug-in names none.
     */
    public String getPath() {
        String icon = props.getProperty("icon");
        // Resolved against the plug-in folder, so icons/a.png becomes that folder's icons/a.png.
        return icon == null ? null : new File(folder, icon).getPath();
    }

    File getFolder() { return folder; }

    /**
     * Runs the start command in the plug-in's folder; a file of that folder is made executable
     * first, as unpacking drops the bit.
     */
    void start() throws IOException {
        String command = props.getProperty("start", "").trim();
        if (!command.isEmpty()) {
            // Split on whitespace with no quoting: start=run.sh --port 9000 gives [run.sh, --port,
            // 9000], so an argument cannot contain spaces.
            String[] args = command.split("\\s+");
            // The first word is checked relative to the folder; a bare command found on the PATH
            // is not a file there and is left alone.
            File file = new File(folder, args[0]);
            if (file.isFile()) file.setExecutable(true);
            // inheritIO sends the child's output to this program's console.
            process = new ProcessBuilder(args).directory(folder).inheritIO().start();
        }
    }

    void stop() {
        if (process != null) {
            // Descendants are destroyed first, so processes the command spawned do not outlive it.
            process.descendants().forEach(ProcessHandle::destroy);
            process.destroy();
        }
    }
}

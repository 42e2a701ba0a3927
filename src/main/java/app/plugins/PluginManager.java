/*
 * Holds the single list of loaded plug-ins, which load, getPlugins, stopPlugins and shutdown all
 * use under the lock of the one instance. load scans the plugin dir for folders that hold a
 * plugin.properties, skips folders already in the list, and constructs and starts each new one.
 */
package app.plugins;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.files.AppPaths;
import app.core.logging.AppLog;

/**
 * Loads the plug-ins of the plugin dir and runs their start commands.
 */
public final class PluginManager {
    private static final PluginManager instance = new PluginManager();
    /**
     * shutdown empties this list without stopping any process, so call stopPlugins before it to
     * end them.
     */
    private final List<Plugin> plugins = new ArrayList<>();

    public static PluginManager getInstance() {
        return instance;
    }

    /**
     * Loads and starts each plug-in folder that is not loaded yet.
     */
    public synchronized void load() {
        File[] folders = new File(AppPaths.getPluginDir()).listFiles(f -> new File(f, "plugin.properties").isFile());
        // listFiles gives null when the plugin dir is missing or unreadable.
        if (folders == null) return;
        for (File folder : folders) {
            // Matching by folder makes repeated load calls, such as the one after an import, leave
            // existing plug-ins alone.
            if (plugins.stream().anyMatch(p -> p.getFolder().equals(folder))) continue;
            try {
                Plugin plugin = new Plugin(folder);
                // Added before start, so a plug-in whose command fails to launch stays in the list
                // and is not retried by a later load.
                plugins.add(plugin);
                plugin.start();
                AppLog.getInstance().info("Plugins", "Loaded " + plugin.getName());
            } catch (Exception e) {
                AppLog.getInstance().error("Plugins", "Could not load " + folder + ": " + e.getMessage());
            }
        }
    }

    public synchronized List<Plugin> getPlugins() {
        // A copy, so callers can iterate it while load adds entries.
        return new ArrayList<>(plugins);
    }

    public synchronized void stopPlugins() {
        plugins.forEach(Plugin::stop);
    }

    public synchronized void shutdown() {
        plugins.clear();
    }
}

/*
 * Imports a plug-in archive picked by the user: the menu action asks for a .zip, and importPlugin
 * checks it, unpacks it and loads it inside AppHelper.runBusy, returning the success message as
 * the task's result. A thrown IOException ends the task before anything is unpacked.
 */
package app.mainwindow;

import java.io.File;
import java.io.IOException;

import app.core.common.AppHelper;
import app.core.files.AppPaths;
import app.frames.Messages;
import app.plugins.PluginManager;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Unpacks a chosen plug-in (.zip of a folder holding plugin.properties) into the plugin dir and
 * loads it.
 */
final class ImportPluginHandler implements EventHandler<ActionEvent> {
	private final MainStage stage;

	ImportPluginHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(ActionEvent event) {
		File file = AppHelper.chooseZip(stage, Messages.getString("MainFrame.MenuItem_import_plugin"));
		// Nothing is imported when the chooser gives back no file.
		if (file != null) {
			importPlugin(file);
		}
	}

	void importPlugin(File file) {
		AppHelper.runBusy(Messages.getString("MainFrame.MenuItem_import_plugin"), Messages.getString("Import.busy"), () -> {
			// The archive must hold plugin.properties exactly one folder deep, as in
			// demo/plugin.properties; a file at the archive root or two levels down does not
			// match, since [^/]+ allows no slash.
			if (AppPaths.zipEntries(file).stream().noneMatch(name -> name.matches("[^/]+/plugin\\.properties"))) {
				throw new IOException(Messages.getString("Import.msg_no_plugin_properties", file.getName()));
			}
			AppPaths.unzip(file, new File(AppPaths.getPluginDir()));
			// load() skips folders it has already loaded, so plug-ins that are already running are
			// not started twice.
			PluginManager.getInstance().load();
			return Messages.getString("Import.msg_plugin_imported", file.getName());
		});
	}
}

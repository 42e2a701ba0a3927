/*
 * Asks for a zip file, then in a busy task copies it into the icon dir under its own name. It then
 * has AppPaths prepare the icon packs and refreshes the current tab.
 */
package app.mainwindow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.core.common.AppHelper;
import app.core.files.AppPaths;
import app.frames.Messages;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Copies a chosen icon pack (.zip) into the icon dir, where it is unpacked into its own folder.
 */
final class ImportIconPackHandler implements EventHandler<ActionEvent> {
	private final MainStage stage;

	ImportIconPackHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(ActionEvent event) {
		File file = AppHelper.chooseZip(stage, Messages.getString("MainFrame.MenuItem_import_icon_pack"));
		// When the chooser returns no file, nothing is changed.
		if (file != null) {
			importPack(file);
		}
	}

	void importPack(File file) {
		AppHelper.runBusy(Messages.getString("MainFrame.MenuItem_import_icon_pack"), Messages.getString("Import.busy"), () -> {
			// Runs before the copy, so if it throws, nothing is written to the icon dir.
			AppPaths.zipEntries(file);
			// The .zip suffix is stripped in any letter case: Flat.ZIP gives the name Flat, stored
			// as Flat.zip, which replaces any pack already stored under that name.
			String name = file.getName().replaceAll("(?i)\\.zip$", "");
			Files.copy(file.toPath(), new File(AppPaths.getIconDir(), name + ".zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
			AppPaths.prepareIconPacks();
			Platform.runLater(stage::refreshTab);
			return Messages.getString("Import.msg_icon_pack_imported", name);
		});
	}
}

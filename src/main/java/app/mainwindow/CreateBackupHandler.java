/*
 * Runs inside AppHelper.runBusy. It lists every regular file under the profile dir, writes them
 * into a new zip in the backup dir, and returns the message naming the zip's full path.
 */
package app.mainwindow;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.common.AppHelper;
import app.core.files.AppPaths;
import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Zips the profile dir into the backup dir under a time-stamped name.
 */
final class CreateBackupHandler implements EventHandler<ActionEvent> {
	private final MainStage stage;

	CreateBackupHandler(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void handle(ActionEvent event) {
		AppHelper.runBusy(Messages.getString("MainFrame.MenuItem_create_backup"), Messages.getString("Backup.busy"), () -> {
			Path profile = Path.of(AppPaths.getProfileDir());
			// The yyyyMMdd_HHmmss stamp makes backup names sort by time; a second backup in the
			// same second reuses the name and overwrites the first.
			File backup = new File(AppPaths.getBackupDir(), "backup_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".zip");
			backup.getParentFile().mkdirs();
			List<Path> files;
			try (Stream<Path> walk = Files.walk(profile)) {
				// Only regular files are listed, so empty folders are not kept. The list is fixed
				// before the zip file is created.
				files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			}
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backup))) {
				for (Path file : files) {
					// Entry names are relative to the profile dir and use forward slashes, as zip
					// paths require: icons\a.png on Windows becomes icons/a.png.
					zip.putNextEntry(new ZipEntry(profile.relativize(file).toString().replace('\\', '/')));
					Files.copy(file, zip);
					zip.closeEntry();
				}
			}
			return Messages.getString("Backup.msg_created", backup.getAbsolutePath());
		});
	}
}

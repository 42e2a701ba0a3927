/*
 * Builds every data path from the user.home property and handles the zip and allowed-device files
 * kept there. The getters only build strings and create no folders; the methods that write create
 * what they need. prepareIconPacks unpacks through unzip, and zipEntries lists a zip's contents.
 * The allowed-devices file holds one "id code" line per device: allowDevice appends to it, and
 * shouldNotifyBlocked looks for an exact line match, which DeviceManager uses during the
 * handshake.
 */
package app.core.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import app.core.logging.AppLog;
import app.frames.Messages;

/**
 * All data lives under <user.home>/DeckPanel, one folder per kind.
 */
public final class AppPaths {
    private AppPaths() {}

    public static String getSubDir(String name) {
        // With name "icons" this gives the home folder, then DeckPanel, then icons, joined by the
        // platform separator.
        return System.getProperty("user.home") + File.separator + "DeckPanel" + File.separator + name;
    }

    public static String getProfileDir() { return getSubDir("profile"); }
    public static String getPluginDir() { return getSubDir("plugins"); }
    public static String getIconDir() { return getSubDir("icons"); }
    public static String getBackupDir() { return getSubDir("backups"); }
    public static String getTempDir() { return getSubDir("temp"); }
    public static String getLogDir() { return getSubDir("logs"); }
    public static String getLexiconDir() { return getSubDir("lexicon"); }

    /**
     * Unpacks each .zip of the icon dir into a folder of its name, then removes the zip.
     */
    public static void prepareIconPacks() {
        // The lowercase compare also picks up names ending in ".ZIP".
        File[] zips = new File(getIconDir()).listFiles((dir, name) -> name.toLowerCase().endsWith(".zip"));
        // listFiles gives null when the icon dir does not exist or cannot be read, which leaves
        // nothing to do.
        if (zips == null) return;
        for (File zip : zips) {
            try {
                // Strips the four characters of ".zip", so "pack.zip" unpacks into the folder
                // "pack".
                unzip(zip, new File(getIconDir(), zip.getName().substring(0, zip.getName().length() - 4)));
                // Deleted only after unzip returns, so a failed unpack leaves the zip for the next
                // call.
                Files.delete(zip.toPath());
            } catch (IOException e) {
                AppLog.getInstance().error("Icons", "Could not unpack icon pack " + zip + ": " + e.getMessage());
            }
        }
    }

    public static void unzip(File zip, File dir) throws IOException {
        try (ZipFile zf = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();) {
                ZipEntry entry = en.nextElement();
                // Entry names are resolved against dir, so a name like "a/b.png" lands in a
                // subfolder.
                Path target = dir.toPath().resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // Parents are created for files too, since a zip need not list its folders as
                    // entries.
                    Files.createDirectories(target.getParent());
                    try (InputStream in = zf.getInputStream(entry)) {
                        // REPLACE_EXISTING lets a repeated unpack overwrite earlier files.
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /**
     * The names of the zip's entries; a file that is not a zip is refused with a message.
     */
    public static List<String> zipEntries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile zf = new ZipFile(zip)) {
            zf.stream().forEach(entry -> names.add(entry.getName()));
        } catch (ZipException e) {
            // Only ZipException becomes the localized message naming the file; other I/O errors
            // pass through unchanged.
            throw new IOException(Messages.getString("Import.msg_not_a_zip", zip.getName()));
        }
        return names;
    }

    private static Path allowedDevicesFile() {
        return Path.of(getProfileDir(), "allowed_devices.txt");
    }

    /**
     * True while the device id and code pair is not in the allowed-devices file.
     */
    public static boolean shouldNotifyBlocked(String devId, String code) {
        try {
            // A missing file means no device is allowed yet; id a with code c matches only a line
            // that is exactly "a c".
            return !Files.exists(allowedDevicesFile()) || !Files.readAllLines(allowedDevicesFile()).contains(devId + " " + code);
        } catch (IOException e) {
            // A read error counts as not allowed, so the user is still asked.
            return true;
        }
    }

    public static void allowDevice(String devId, String code) {
        try {
            Files.createDirectories(allowedDevicesFile().getParent());
            // CREATE plus APPEND makes the file on first use and adds one line on each later call,
            // so a pair allowed twice is written twice.
            Files.write(allowedDevicesFile(), List.of(devId + " " + code), java.nio.file.StandardOpenOption.CREATE,
                    java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            AppLog.getInstance().error("Security", "Could not remember the allowed device: " + e.getMessage());
        }
    }
}

/*
 * A singleton log: each info or error call formats one timestamped line, keeps it in memory and
 * appends it to the log file, opening and closing the file each time. Errors are always echoed to
 * standard output, info lines only when asked. getLines returns a copy, so callers do not see the
 * list change under them.
 */
package app.core.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.core.files.AppPaths;

/**
 * Appends to the log file of the log dir and keeps this run's lines for the Logs tab.
 */
public final class AppLog {
    private static final AppLog instance = new AppLog();

    private final File logFile = new File(AppPaths.getLogDir(), "deckpanel.log");
    private final List<String> lines = new ArrayList<>();

    public static AppLog getInstance() {
        return instance;
    }

    public void info(String category, String message) {
        info(category, message, false);
    }

    public void info(String category, String message, boolean print) {
        write("INFO", category, message, print);
    }

    public void error(String category, String message) {
        write("ERROR", category, message, true);
    }

    /**
     * synchronized so lines from reader threads and the FX thread keep one order in both the list
     * and the file.
     */
    private synchronized void write(String level, String category, String message, boolean print) {
        // The line is the timestamp, the level, the category in brackets, then the message.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + level + " [" + category + "] " + message;
        lines.add(line);
        if (print) System.out.println(line);
        // mkdirs runs each time so a deleted log dir comes back; its result is not needed, since
        // FileWriter fails if the dir is still missing.
        logFile.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(logFile, true)) {
            w.write(line + System.lineSeparator());
        } catch (IOException e) {
            // When the file cannot be written the line goes to standard error instead, and it
            // stays in memory either way.
            System.err.println(line);
        }
    }

    public synchronized List<String> getLines() {
        return new ArrayList<>(lines);
    }
}

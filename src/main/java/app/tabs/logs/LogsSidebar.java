package app.tabs.logs;

import app.core.logging.AppLog;
import app.frames.Messages;
import app.tabs.TabSidebar;

import javafx.scene.control.Label;

/**
 * The Logs tab's title and the path of the log file.
 */
public final class LogsSidebar extends TabSidebar {
    public LogsSidebar() {
        super(Messages.getString("MainStage.title_logs"));
        Label path = new Label(Messages.getString("Logs.label_file", AppLog.getInstance().getLogFile().getAbsolutePath()));
        path.setWrapText(true);
        path.getStyleClass().add("whiteLabel");
        getChildren().add(path);
    }
}

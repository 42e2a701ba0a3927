/*
 * List tab over the lines AppLog returns; lines logged later appear on the next refresh.
 */
package app.tabs.logs;

import java.util.List;

import app.core.logging.AppLog;
import app.frames.Messages;
import app.tabs.ListTab;

/**
 * Lists this run's log lines.
 */
public final class LogsPanel extends ListTab {
    public LogsPanel() {
        super(Messages.getString("Logs.label_none"));
    }

    @Override
    protected List<String> items() {
        return AppLog.getInstance().getLines();
    }
}

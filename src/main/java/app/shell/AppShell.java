/*
 * A static hook that refreshes the main window from code holding no MainStage reference; it does
 * nothing before MainStage.instance is set.
 */
package app.shell;

import app.mainwindow.MainStage;

public final class AppShell {
    private AppShell() {}

    /**
     * Refreshes the main window's current view.
     */
    public static void refresh() {
        if (MainStage.instance != null) MainStage.instance.refreshCurrentView(true);
    }
}

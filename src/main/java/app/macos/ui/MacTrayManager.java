/*
 * Adds a tray icon with an Open item and a Quit item, both of which act only by posting events on
 * the app event bus. The instance subscribes to the bus only after the icon is added, so a
 * MacExitEvent removes the icon only when setup succeeded. On a display without a tray nothing is
 * added and no subscription is made.
 */
package app.macos.ui;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;

import com.google.common.eventbus.Subscribe;

import app.core.events.RequestGracefulExitEvent;
import app.core.events.RestoreStageEvent;
import app.core.events.StopServicesEvent;
import app.core.logging.AppLog;
import app.macos.ui.events.MacExitEvent;
import app.util.AppEventBus;

/**
 * The Mac tray icon: Open brings the window back, Quit ends the program; MacExitEvent removes it.
 */
public final class MacTrayManager {
    private static final MacTrayManager instance = new MacTrayManager();
    private TrayIcon trayIcon = null;

    public static MacTrayManager getInstance() {
        return instance;
    }

    public void setUp() {
        if (!SystemTray.isSupported()) {
            AppLog.getInstance().info("System", "No system tray on this display");
            return;
        }
        PopupMenu menu = new PopupMenu();
        MenuItem open = new MenuItem("Open");
        // These listeners run on the AWT event thread, not the JavaFX one, and only post events.
        open.addActionListener(e -> AppEventBus.getInstance().post(new RestoreStageEvent()));
        MenuItem quit = new MenuItem("Quit");
        // Posts the stop-services event before the exit request, the same order the exit button
        // uses.
        quit.addActionListener(e -> {
            AppEventBus.getInstance().post(new StopServicesEvent());
            AppEventBus.getInstance().post(new RequestGracefulExitEvent());
        });
        menu.add(open);
        menu.add(quit);
        trayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(MacTrayManager.class.getResource("/images/androidicon.png")), "Deck Panel", menu);
        trayIcon.setImageAutoSize(true);
        try {
            SystemTray.getSystemTray().add(trayIcon);
            AppEventBus.getInstance().register(this);
        } catch (java.awt.AWTException e) {
            AppLog.getInstance().error("System", "Could not add the tray icon: " + e.getMessage());
        }
    }

    @Subscribe
    public void onMacExit(MacExitEvent event) {
        if (trayIcon != null) SystemTray.getSystemTray().remove(trayIcon);
    }
}

/*
 * Singleton that registers itself on the event bus and owns the list of connected devices. A
 * Device enters through connect, which starts its daemon reader thread; each line that thread
 * reads comes back to handleLine, which updates the device, sends it a page or posts an event for
 * the rest of the program. A device stays at status 1 until finishHandshake raises it to 3, either
 * straight from HELLO or later through allow; only status 3 devices get pages and broadcasts. The
 * list is copy-on-write because reader threads, the FX thread and event handlers loop over it and
 * change it at the same time.
 */
package app.core.devices.connection;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.common.eventbus.Subscribe;

import app.core.devices.connection.events.ConnectionStatesChangedEvent;
import app.core.devices.connection.events.MultiConnectionHandshakeFinishedEvent;
import app.core.devices.events.ConnectedDeviceDataChangedEvent;
import app.core.devices.events.UnsecureCommunicationEvent;
import app.core.devices.events.VersionPopupEvent;
import app.core.events.NeedMobileUpdateEvent;
import app.core.events.StopServicesEvent;
import app.core.files.AppPaths;
import app.core.logging.AppLog;
import app.core.messages.PendingMessages;
import app.core.model.ControlState;
import app.core.model.DeepLinkEvent;
import app.core.model.GridCell;
import app.core.model.GridEvent;
import app.core.network.NetworkInterfaceChangedEvent;
import app.core.pages.PageManager;
import app.core.update.AppVersion;
import app.core.utilities.Pref;
import app.mainwindow.MainStage;
import app.mainwindow.ServerStartTask;
import app.tabs.events.messages.ServerReadyEvent;
import app.util.AppEventBus;

import javafx.application.Platform;

/**
 * The connected devices and the protocol that they speak, one line per message.
 * From a device: HELLO <id> <appVersion> <code> <name...>, NAME <name...>, PRESS <x> <y>,
 * LINK <type> <value> [<x> <y>]. To a device: PAGE <name> <columns> <rows>, CELL <x> <y> <text...>,
 * STATE <name> <value...>. A line that does not parse is ignored.
 */
public final class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();
    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private ServerSocket server = null;
    /**
     * Set only by onServerReady; nothing in this class clears it.
     */
    private volatile boolean ready = false;
    private volatile boolean pendingChanges = false;

    private DeviceManager() {
        AppEventBus.getInstance().register(this);
    }

    public static DeviceManager getInstance() {
        return instance;
    }

    /**
     * Returns the live list, so callers see later adds and removes; looping over it does not throw
     * while it changes.
     */
    public List<Device> getDevices() {
        return devices;
    }

    /**
     * True while the devices do not have the latest pages.
     */
    public boolean hasPendingChanges() {
        return pendingChanges;
    }

    public synchronized void setServer(ServerSocket server) {
        this.server = server;
    }

    public void connect(Device device) {
        devices.add(device);
        AppEventBus.getInstance().post(new ConnectionStatesChangedEvent());
        Thread reader = new Thread(device, "device-" + device.getName());
        // A daemon thread, so an open connection does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    void disconnect(Device device) {
        device.close();
        // remove returns false when the device is already gone, so a second disconnect for the
        // same device posts no second event.
        if (devices.remove(device)) {
            AppEventBus.getInstance().post(new ConnectionStatesChangedEvent());
        }
    }

    void handleLine(Device device, String line) {
        // The first space-separated word picks the case below.
        String command = line.split(" ")[0];
        // Until its handshake is complete a device may only say HELLO.
        if (!command.equals("HELLO") && device.status != 3) return;
        try {
            switch (command) {
                case "HELLO": {
                    // Limit 5 keeps spaces inside the name: "HELLO a 2.1.0 c My Phone" gives id a,
                    // version 2.1.0, code c and name "My Phone". Fewer than four words throw on
                    // the index and land in the catch below. The version is parsed before any
                    // field is set, so if parsing throws, the device keeps its old data.
                    String[] p = line.split(" ", 5);
                    AppVersion version = AppVersion.parse(p[2]);
                    device.id = p[1];
                    device.version = p[2];
                    device.code = p[3];
                    if (p.length > 4) device.name = p[4];
                    // Locked and with the pair not on file, the device stays at status 1 and the
                    // UI is told, and allow finishes it later; unlocked, every HELLO completes the
                    // handshake, and a repeated HELLO resets the device to the default page.
                    if (Pref.getInstance().isLocked() && AppPaths.shouldNotifyBlocked(device.id, device.code)) {
                        AppEventBus.getInstance().post(new UnsecureCommunicationEvent(device.code, device.id));
                    } else {
                        finishHandshake(device);
                    }
                    // Checked whether or not the handshake finished, so a device that is still
                    // blocked can also be asked to update.
                    if (version.compareTo(AppVersion.parse("2.0.0")) < 0) {
                        AppEventBus.getInstance().post(new NeedMobileUpdateEvent(device));
                    }
                    break;
                }
                case "NAME":
                    // substring(5) drops "NAME "; a bare "NAME" throws here and is ignored through
                    // the catch.
                    device.name = line.substring(5).trim();
                    AppEventBus.getInstance().post(new ConnectedDeviceDataChangedEvent());
                    break;
                case "PRESS": {
                    String[] p = line.split(" ");
                    int x = Integer.parseInt(p[1]);
                    int y = Integer.parseInt(p[2]);
                    ControlState page = PageManager.getInstance().getControlState(device.page);
                    GridCell cell = page.getCell(x, y);
                    // A cell with a page request moves this device alone to that page and resends
                    // it; the forwarded press still carries the old page's name, because page was
                    // looked up before the switch.
                    if (cell != null && cell.getRequest() != null) {
                        device.page = PageManager.getInstance().getControlState(cell.getRequest().getPage()).getName();
                        sendPage(device);
                    }
                    // Forwarded on the FX thread because MainStage is a JavaFX window.
                    Platform.runLater(() -> device.stage.forwardGridEvent(x, y, new GridEvent(page.getName())));
                    break;
                }
                case "LINK": {
                    String[] p = line.split(" ");
                    // Without both coordinates the position is (-1, -1): "LINK 2 abc 3 4" gives
                    // type 2, value abc and position (3, 4), while "LINK 2 abc" gives (-1, -1).
                    GridCell position = p.length > 4 ? new GridCell(Integer.parseInt(p[3]), Integer.parseInt(p[4])) : new GridCell(-1, -1);
                    AppEventBus.getInstance().post(new DeepLinkEvent(Integer.parseInt(p[1]), p[2], position));
                    break;
                }
                default:
                    AppLog.getInstance().info("Devices", "Ignored unknown line: " + line);
            }
        } catch (RuntimeException e) {
            // Bad numbers and missing words end up here, so one bad line does not end the reader
            // thread.
            AppLog.getInstance().info("Devices", "Ignored line that does not parse: " + line);
        }
    }

    private void finishHandshake(Device device) {
        device.status = 3;
        // getControlState(null) supplies the default page for a new connection.
        device.page = PageManager.getInstance().getControlState(null).getName();
        sendPage(device);
        AppEventBus.getInstance().post(new MultiConnectionHandshakeFinishedEvent());
    }

    /**
     * Completes the handshake of the waiting devices with that id and code.
     */
    public void allow(String devId, String code) {
        for (Device device : devices) {
            // Only devices still at status 1 qualify, so connected devices are not sent their page
            // again; several waiting connections with the same pair all finish.
            if (device.status == 1 && device.id.equals(devId) && device.code.equals(code)) {
                finishHandshake(device);
            }
        }
    }

    private void sendPage(Device device) {
        ControlState page = PageManager.getInstance().getControlState(device.page);
        // A page "Main" of 5 by 3 gives "PAGE Main 5 3", followed by one CELL line per cell with
        // text.
        device.send("PAGE " + page.getName() + " " + page.getColumns() + " " + page.getRows());
        for (GridCell cell : page.getCells()) {
            if (!cell.getText().isEmpty()) device.send("CELL " + cell.x + " " + cell.y + " " + cell.getText());
        }
    }

    /**
     * Marks the devices' copy of the pages as old.
     */
    public void markChanged() {
        // The popup event goes out both here and after applyChanges, so listeners read
        // hasPendingChanges to tell which.
        pendingChanges = true;
        AppEventBus.getInstance().post(new VersionPopupEvent());
    }

    /**
     * Sends the latest pages to the connected devices.
     */
    public void applyChanges() {
        for (Device device : devices) {
            // Each device gets its own current page, not a common one.
            if (device.status == 3) sendPage(device);
        }
        pendingChanges = false;
        AppEventBus.getInstance().post(new VersionPopupEvent());
    }

    /**
     * Sends the line to the connected devices, or holds it until the server is ready.
     */
    public void broadcast(String line) {
        if (!ready) {
            // Queued lines stay in PendingMessages until its sendPending runs.
            PendingMessages.getInstance().add(line);
            return;
        }
        sendToAll(line);
    }

    /**
     * Skips devices still waiting on the handshake; it has no ready check, which is what lets
     * PendingMessages flush queued lines through it.
     */
    public void sendToAll(String line) {
        for (Device device : devices) {
            if (device.status == 3) device.send(line);
        }
    }

    @Subscribe
    public void onServerReady(ServerReadyEvent event) {
        ready = true;
    }

    @Subscribe
    public synchronized void onStopServices(StopServicesEvent event) {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            AppLog.getInstance().error("Server", "Could not close the server: " + e.getMessage());
        }
        // Closing each socket ends that reader's readLine, and the reader then calls disconnect
        // again, which posts nothing because the device is already removed.
        devices.forEach(this::disconnect);
    }

    @Subscribe
    public void onNetworkInterfaceChanged(NetworkInterfaceChangedEvent event) {
        AppLog.getInstance().info("Server", "Network changed to " + event.getSelection() + ", restarting the server");
        // Called directly with null; the handler does not read its event.
        onStopServices(null);
        new Thread(new ServerStartTask(MainStage.instance)).start();
    }
}

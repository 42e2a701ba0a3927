/*
 * Runs the device server by opening a ServerSocket on the preference port and registering it with
 * the DeviceManager. It then blocks in an accept loop, wrapping each socket in a Device tied to
 * the main stage. The loop ends only through an IOException, which closing the socket raises in a
 * blocked accept.
 */
package app.mainwindow;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import app.core.devices.connection.Device;
import app.core.devices.connection.DeviceManager;
import app.core.events.RestoreFailedEvent;
import app.core.logging.AppLog;
import app.core.utilities.Pref;
import app.util.AppEventBus;

/**
 * Opens the server on the port of the preferences, on all interfaces, and hands each device that
 * connects to the DeviceManager until the server is closed.
 */
public final class ServerStartTask implements Runnable {
	private final MainStage stage;

	public ServerStartTask(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void run() {
		int port = Pref.getInstance().getPort();
		ServerSocket server;
		try {
			// This fails when the port is taken or not allowed; the failure is logged and a
			// RestoreFailedEvent is posted in place of starting a server.
			server = new ServerSocket(port);
		} catch (IOException e) {
			AppLog.getInstance().error("Server", "Could not open port " + port + ": " + e.getMessage());
			AppEventBus.getInstance().post(new RestoreFailedEvent());
			return;
		}
		// Stored before the first accept, so the DeviceManager holds the socket for the whole time
		// the loop runs.
		DeviceManager.getInstance().setServer(server);
		AppLog.getInstance().info("Server", "Listening on port " + port, true);
		try {
			while (true) {
				Socket socket = server.accept();
				DeviceManager.getInstance().connect(new Device(socket, stage));
			}
		} catch (IOException e) {
			AppLog.getInstance().info("Server", "Server on port " + port + " closed");
		}
	}
}

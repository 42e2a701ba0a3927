/*
 * Holds one device's socket, its handshake data and its status, and is itself the reader that
 * DeviceManager runs on its own thread. Every line read is trimmed and handed to
 * DeviceManager.handleLine, which fills the package-private fields. When the stream ends or fails,
 * run asks the manager to disconnect the device. send is synchronized so lines sent from different
 * threads do not interleave on the shared writer.
 */
package app.core.devices.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.mainwindow.MainStage;

/**
 * One phone connected over TCP. Status 1 once connected, 3 after the handshake.
 */
public final class Device implements Runnable {
    private final Socket socket;
    private final PrintWriter out;
    final MainStage stage;
    String id = "";
    String version = "";
    String code = "";
    String name = "";
    String page = null;
    /**
     * volatile because the reader thread changes it during the handshake while other threads read
     * it.
     */
    volatile int status = 1;

    public Device(Socket socket, MainStage stage) throws IOException {
        this.socket = socket;
        this.stage = stage;
        // Autoflush on println, so each sent line leaves at once.
        this.out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        // The remote address serves as the name until a HELLO or NAME line gives one.
        this.name = socket.getInetAddress().getHostAddress();
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public int getStatus() { return status; }

    public boolean isConnected() {
        return !socket.isClosed();
    }

    public synchronized void send(String line) {
        out.println(line);
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Reads the device's lines until its connection closes.
     */
    @Override
    public void run() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                DeviceManager.getInstance().handleLine(this, line.trim());
            }
        } catch (IOException e) {
            // connection lost
        }
        // Runs after both end of stream and an IOException, so every reader ends by removing its
        // device.
        DeviceManager.getInstance().disconnect(this);
    }
}

/*
 * Static helpers for local addresses, opening links, delayed tasks and a garbage-collection
 * request. getUsedAddress builds on getLocalAddresses and the usedNetworkInterface preference.
 * openUrl and runDelayed do their work on new threads, so the caller returns at once.
 */
package app.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

import app.core.logging.AppLog;
import app.core.model.NetworkAddress;
import app.core.utilities.Pref;

public final class AppUtils {
    private AppUtils() {}

    /**
     * The IPv4 addresses of this machine's interfaces that are up, loopback left out.
     */
    public static ArrayList<NetworkAddress> getLocalAddresses() {
        ArrayList<NetworkAddress> addresses = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or loopback are skipped, and IPv6 addresses are dropped
                // below. A SocketException partway through returns the addresses gathered so far.
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        addresses.add(new NetworkAddress(address.getHostAddress()));
                    }
                }
            }
        } catch (SocketException e) {
            AppLog.getInstance().error("Network", "Could not list the network interfaces: " + e.getMessage());
        }
        return addresses;
    }

    /**
     * The saved address while this machine still has it, else the first one, else null.
     */
    public static NetworkAddress getUsedAddress() {
        ArrayList<NetworkAddress> addresses = getLocalAddresses();
        // A missing preference is null and matches nothing, so the first address is used.
        String saved = Pref.getInstance().getString("usedNetworkInterface");
        for (NetworkAddress address : addresses) {
            if (address.toString().equals(saved)) return address;
        }
        // Null only when no up, non-loopback IPv4 address exists.
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /**
     * Opens the address with the system's handler, off the FX thread.
     */
    public static void openUrl(String url) {
        // The command is chosen on the caller's thread. inheritIO sends the child's output to this
        // program's console, and a failure to start is logged.
        String[] command;
        if (PlatformUtils.isWindows()) command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
        else if (PlatformUtils.isMac()) command = new String[] { "open", url };
        else command = new String[] { "xdg-open", url };
        new Thread(() -> {
            try {
                new ProcessBuilder(command).inheritIO().start();
                AppLog.getInstance().info("System", "Opened " + url);
            } catch (Exception e) {
                AppLog.getInstance().error("System", "Could not open " + url + ": " + e.getMessage());
            }
        }).start();
    }

    public static void runDelayed(long millis, Runnable task) {
        // The task runs on this daemon thread, not the FX thread, and interrupting the thread
        // while it sleeps drops the task.
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Frees what an unloaded panel left behind.
     */
    public static void cleanUp() {
        // System.gc is only a request that the JVM may ignore.
        System.gc();
    }
}

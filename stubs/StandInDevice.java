// Stand-in for the phone app (a device this machine lacks): connects to Deck Panel over TCP,
// sends each line read from standard input and prints each line received.
// Run: java stubs/StandInDevice.java <host> <port>
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class StandInDevice {
    public static void main(String[] args) throws Exception {
        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                    in.lines().forEach(line -> System.out.println("< " + line));
                } catch (Exception e) {
                    // connection closed
                }
                System.exit(0);
            });
            reader.start();
            BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = stdin.readLine()) != null;) {
                out.println(line);
            }
        }
    }
}

// Stand-in for the update server: serves the given version file (first line the newest version,
// then its notes) over HTTP on this machine. Point the updateUrl preference at it.
// Run: java stubs/StandInUpdateServer.java <port> <version file>
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class StandInUpdateServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Path.of(args[1]));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + args[1] + " at http://127.0.0.1:" + args[0] + "/");
    }
}

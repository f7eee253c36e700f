/*
 * Stand-in for the DRM licence servers (the HLS licence endpoint and the Widevine licence URL),
 * which can't be had here. It refuses every request with 403: nothing here grants a licence.
 *
 *   java stubs/servers/LicenseServer.java PORT
 */
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class LicenseServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Licence server stand-in (refuses all) on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}

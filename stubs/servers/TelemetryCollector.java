/*
 * Stand-in for the telemetry collector, the maker's server, which can't be had here. It serves the
 * configuration JSON file named on its command line to every GET, and records each message POSTed
 * to it: prints it and appends it, one line each, to the output file.
 *
 *   java stubs/servers/TelemetryCollector.java PORT CONFIG.json MESSAGES.log
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class TelemetryCollector {

    private final HttpServer server;

    public TelemetryCollector(int port, Path config, Path messages) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, config, messages));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static synchronized void handle(HttpExchange exchange, Path config, Path messages) throws IOException {
        byte[] answer = new byte[0];
        String line;
        if ("POST".equals(exchange.getRequestMethod())) {
            line = "POST " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        } else {
            line = "GET " + exchange.getRequestURI();
            answer = Files.readAllBytes(config);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        }
        System.out.println(line);
        Files.writeString(messages, line.replace('\n', ' ') + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        TelemetryCollector collector = new TelemetryCollector(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]));
        System.out.println("Telemetry collector on http://127.0.0.1:" + collector.getPort() + "/");
    }
}

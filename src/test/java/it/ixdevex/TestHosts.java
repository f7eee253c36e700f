package it.ixdevex;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import it.ixdevex.metrics_library.MetricsIntentService;
import it.ixdevex.metrics_library.MetricsKit;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servers.TelemetryCollector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a plain HTTP server of the media fixtures on 127.0.0.1, and a wait that
 * lets Robolectric's main looper and clock move while background work runs.
 */
public final class TestHosts {

    public static final Path MEDIA = Path.of("src/test/resources/media");

    /** Serves the files below root; 404 for any other path. */
    public static HttpServer serve(Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The media fixtures served on 127.0.0.1 for a test class: use it as a ClassRule. */
    public static class Media extends ExternalResource {
        private HttpServer server;

        @Override
        protected void before() throws IOException {
            server = serve(MEDIA);
        }

        @Override
        protected void after() {
            server.stop(0);
        }

        public String url(String path) {
            return base(server) + path;
        }
    }

    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The collector stand-in, serving the given configuration with its postUrl pointed at itself.
     * Its records go to messages.log in dir.
     */
    public static TelemetryCollector startCollector(Path dir, String configJson) throws IOException {
        TelemetryCollector collector = new TelemetryCollector(0, dir.resolve("config.json"), dir.resolve("messages.log"));
        Files.writeString(dir.resolve("config.json"), configJson.replace("127.0.0.1:8090", "127.0.0.1:" + collector.getPort()));
        return collector;
    }

    public static String sampleConfig() throws IOException {
        return Files.readString(Path.of("stubs/servers/telemetry-config.json"));
    }

    /** The messages the collector recorded as posted. */
    public static List<String> posted(Path dir) {
        List<String> posts = new ArrayList<>();
        Path log = dir.resolve("messages.log");
        try {
            if (Files.exists(log))
                for (String line : Files.readAllLines(log))
                    if (line.startsWith("POST "))
                        posts.add(line);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return posts;
    }

    /** MetricsKit and its sender are process-wide singletons: each test starts them anew. */
    public static void resetMetricsKit() throws ReflectiveOperationException {
        MetricsKit.getInstance().close();
        for (Class<?> singleton : new Class<?>[]{MetricsKit.class, MetricsIntentService.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private TestHosts() {
    }
}

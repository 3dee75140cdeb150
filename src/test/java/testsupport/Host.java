/*
 * Provides what tests and examples need from outside the app. serve answers fixed paths from a map
 * over a local HTTP server on a free port. image renders real image bytes through ImageIO.
 * idleUntil alternates main-looper idling with short real sleeps, so that work from the download
 * and server threads can post back and run.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What tests and examples need from the world outside the app: files served on 127.0.0.1,
 * real image bytes, and waiting for work that other threads hand to the main looper.
 */
public class Host {
    /**
     * Serves each path's bytes (404 for others, 500 for a null value); returns the base URL.
     */
    public static String serve(Map<String, byte[]> files) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the URL. A backlog of 0
        // leaves the queue length to the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = files.get(path);
            // For example, "/broken" mapped to null answers 500, a path not in the map answers
            // 404, and "/1" answers 200 with its bytes. Only the path is used, so a query string
            // is ignored.
            int code = !files.containsKey(path) ? 404 : body == null ? 500 : 200;
            // A length of -1 sends the headers with no body. Only a 200 sends a fixed-length body.
            exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
            if (code == 200) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * A real image of that size in that format ("jpg" or "gif").
     */
    public static byte[] image(String format, int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is all black, since a new TYPE_INT_RGB image holds zero pixels. ImageIO.write
        // returns false and writes nothing for a format it has no writer for, and this method then
        // returns an empty array.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 20 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the main looper 50 ms ahead, then sleeps 20 ms of real time so that
            // other threads can hand it work. The condition is checked first, so if it already
            // holds, nothing is idled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}

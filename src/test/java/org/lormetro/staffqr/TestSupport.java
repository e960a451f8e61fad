package org.lormetro.staffqr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.lormetro.staffqr.stubs.ApiServer;

/**
 * Starts the API stand-in of stubs/ where staffqr.base_service points, on a copy of its data
 * that a test may change, and waits for work that the app does off the main thread.
 */
public final class TestSupport {
    private static ApiServer server;
    private static Path data;

    /**
     * The running stand-in, its data reset and its check-ins forgotten.
     */
    public static synchronized ApiServer apiServer() throws IOException {
        if (server == null) {
            data = Files.createTempFile("api-data", ".tsv");
            server = new ApiServer(URI.create(System.getProperty("staffqr.base_service")).getPort(), data);
            server.start();
        }
        Files.copy(Paths.get("stubs/api-data.tsv"), data, StandardCopyOption.REPLACE_EXISTING);
        server.checkins().clear();
        return server;
    }

    public static void editApiData(String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        assertTrue(from, text.contains(from));
        Files.write(data, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper, as time passes, until the condition holds (at most about 10 s).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("condition not met in time", condition.call());
    }
}

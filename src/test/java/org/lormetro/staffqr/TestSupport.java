package org.lormetro.staffqr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.TextView;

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
 * that a test may change, makes rows to store, and waits for work that the app does off the main
 * thread.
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

    /**
     * Stops the stand-in, as a lost connection would; the next apiServer() starts it again.
     */
    public static synchronized void stopApiServer() {
        server.stop();
        server = null;
    }

    public static void editApiData(String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        assertTrue(from, text.contains(from));
        Files.write(data, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An event row as the sync stores it, dated from the 2027-01-id to the 2027-02-id.
     */
    public static ContentValues event(long id, String name, String location, int active) {
        ContentValues values = new ContentValues();
        values.put("event_id", id);
        values.put("event_name", name);
        values.put("event_location", location);
        values.put("event_start_date", "2027-01-" + id);
        values.put("event_end_date", "2027-02-" + id);
        values.put("event_image_url", "");
        values.put("event_active", active);
        return values;
    }

    public static ContentValues session(long eventId, long id, String name, int active) {
        ContentValues values = new ContentValues();
        values.put("fk_event_id", eventId);
        values.put("session_id", id);
        values.put("session_date", "2027-01-20");
        values.put("session_name", name);
        values.put("session_start", "09:00");
        values.put("session_end", "10:00");
        values.put("session_room", "Sala A");
        values.put("session_active", active);
        return values;
    }

    /**
     * The text of the snackbar the activity shows, or null when none shows.
     */
    public static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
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

package org.lormetro.staffqr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.staffqr.R;
import org.lormetro.staffqr.TestSupport;
import org.lormetro.staffqr.data.EventtoContract;
import org.lormetro.staffqr.data.network.NetworkUtils;
import org.lormetro.staffqr.data.parcelable.SessionItem;
import org.lormetro.staffqr.ui.camera.ScannerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsAndSessionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void storeEventsAndSessions() {
        resolver.insert(EventtoContract.Event.CONTENT_URI, TestSupport.event(10, "Congreso", "Lima", 1));
        resolver.insert(EventtoContract.Event.CONTENT_URI, TestSupport.event(11, "Feria", null, 1));
        resolver.insert(EventtoContract.Event.CONTENT_URI, TestSupport.event(12, "Clausura", "Cusco", 0));
        resolver.insert(EventtoContract.Session.CONTENT_URI, TestSupport.session(10, 100, "Apertura", 1));
        resolver.insert(EventtoContract.Session.CONTENT_URI, TestSupport.session(11, 110, "Inauguración", 1));
        resolver.insert(EventtoContract.Session.CONTENT_URI, TestSupport.session(11, 111, "Cancelada", 0));
        resolver.insert(EventtoContract.Session.CONTENT_URI, TestSupport.session(11, 112, "Firma de autores", 1));
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * The list's items once the loader has filled it.
     */
    static RecyclerView loadedList(android.app.Activity activity, int id, int items) throws Exception {
        RecyclerView list = activity.findViewById(id);
        TestSupport.waitFor(() -> list.getChildCount() == items);
        return list;
    }

    @Test
    public void eventsListShowsTheActiveEventsAndOpensTheTappedOnesSessions() throws Exception {
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        RecyclerView list = loadedList(activity, R.id.recycler_events, 2);

        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Congreso", text(first, R.id.tv_event_name));
        assertEquals("2027-01-10 - 2027-02-10", text(first, R.id.tv_event_date));
        assertEquals("Lima", text(first, R.id.tv_event_location));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_event_location).getVisibility());
        assertEquals("Feria", text(second, R.id.tv_event_name));
        assertEquals(View.GONE, second.findViewById(R.id.tv_event_location).getVisibility());

        second.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SessionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getLongExtra("event_id", 0));

        // Emptied by a sync, the table reloads and the list follows it.
        resolver.delete(EventtoContract.Event.CONTENT_URI, null, null);
        loadedList(activity, R.id.recycler_events, 0);
    }

    @Test
    public void sessionsListShowsTheEventsActiveSessionsAndOpensTheScanner() throws Exception {
        Intent intent = new Intent(app, SessionsActivity.class).putExtra("event_id", 11L);
        SessionsActivity activity = Robolectric.buildActivity(SessionsActivity.class, intent).setup().get();
        RecyclerView list = loadedList(activity, R.id.recycler_sessions, 2);
        assertEquals("Inauguración", text(list.getChildAt(0), R.id.tv_session_name));
        assertEquals("Firma de autores", text(list.getChildAt(1), R.id.tv_session_name));

        list.getChildAt(1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        assertEquals(11, extras.getLong("fk_event_id"));
        assertEquals(112, extras.getLong("session_id"));
        assertEquals(1, extras.getInt("session_selected"));
        assertTrue(extras.getBoolean("AUTO_FOCUS"));
        ArrayList<SessionItem> sessions = extras.getParcelableArrayList("session_list");
        assertEquals(2, sessions.size());
        assertEquals(112, sessions.get(1).getSessionId());

        resolver.delete(EventtoContract.Session.CONTENT_URI, null, null);
        loadedList(activity, R.id.recycler_sessions, 0);
    }

    @Test
    public void logOutClearsTheUserAndTheStoredDataAndShowsTheLogin() throws Exception {
        NetworkUtils.setUserId(7, app);
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        loadedList(activity, R.id.recycler_events, 2);

        shadowOf(activity).clickMenuItem(R.id.action_exit);
        TestSupport.waitFor(() -> {
            try (Cursor sessions = resolver.query(EventtoContract.Session.CONTENT_URI, null, null, null, null)) {
                return sessions.getCount() == 0;
            }
        });

        assertEquals(0, NetworkUtils.getUserId(app));
        try (Cursor events = resolver.query(EventtoContract.Event.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, events.getCount());
        }
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

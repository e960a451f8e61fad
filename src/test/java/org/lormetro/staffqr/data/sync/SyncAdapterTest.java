/*
 * Runs the app's sync adapter for user 7 against the API server that TestSupport starts, then
 * checks which events and sessions the provider holds. sync() finds the sync service in the
 * manifest by its intent action and creates and binds it, so SyncService's static adapter exists.
 * It then calls onPerformSync directly with the app's account and a provider client that it closes
 * afterward.
 */
package org.lormetro.staffqr.data.sync;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.staffqr.TestSupport;
import org.lormetro.staffqr.data.EventtoContract;
import org.lormetro.staffqr.data.network.NetworkUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    /**
     * Must match the provider's authority, or acquireContentProviderClient returns null.
     */
    private static final String AUTHORITY = "org.lormetro.staffqr.data.EventtoProvider";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void startApi() throws Exception {
        TestSupport.apiServer();
        NetworkUtils.setUserId(7, app);
    }

    /**
     * Runs the adapter of the manifest's sync service as the sync framework does.
     */
    private void sync() throws Exception {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        // Takes the first service that answers the sync adapter action; creating it runs onCreate,
        // which sets SyncService.sSyncAdapter.
        String service = app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), bind).create().get().onBind(bind);
        ContentProviderClient provider = resolver.acquireContentProviderClient(AUTHORITY);
        SyncService.sSyncAdapter.onPerformSync(GenericAccountService.GetAccount(), new Bundle(), AUTHORITY,
                provider, new SyncResult());
        provider.close();
    }

    private List<Long> ids(android.net.Uri uri, String column) {
        List<Long> ids = new ArrayList<>();
        // Ordered by the column, so the lists compare in ascending id order.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, column)) {
            while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        }
        return ids;
    }

    @Test
    public void syncReplacesTheUsersEventsAndTheirSessions() throws Exception {
        sync();
        assertEquals(Arrays.asList(10L, 11L), ids(EventtoContract.Event.CONTENT_URI, "event_id"));
        assertEquals(Arrays.asList(100L, 101L, 110L, 111L, 120L),
                ids(EventtoContract.Session.CONTENT_URI, "session_id"));

        // With the event 11 line marked by #, the next sync stores only event 10 and drops
        // sessions 110 and 111, while 120 stays.
        TestSupport.editApiData("event\t11\t", "#event\t11\t");
        sync();
        assertEquals(Arrays.asList(10L), ids(EventtoContract.Event.CONTENT_URI, "event_id"));
        assertEquals(Arrays.asList(100L, 101L, 120L), ids(EventtoContract.Session.CONTENT_URI, "session_id"));
    }

    @Test
    public void aRefusedOrBrokenAnswerKeepsTheStoredEvents() throws Exception {
        sync();

        // For user 99 the sync keeps the events stored by the user 7 sync instead of emptying the
        // table.
        NetworkUtils.setUserId(99, app);
        sync();
        assertEquals(Arrays.asList(10L, 11L), ids(EventtoContract.Event.CONTENT_URI, "event_id"));

        // A session with a missing field: event 10 keeps its stored sessions, the others are replaced.
        NetworkUtils.setUserId(7, app);
        TestSupport.editApiData("\tTransporte público\t", "\t\t");
        sync();
        assertEquals(Arrays.asList(100L, 101L, 110L, 111L, 120L),
                ids(EventtoContract.Session.CONTENT_URI, "session_id"));

        // After blanking this field in the event data, both stored events and all five sessions
        // survive the sync.
        TestSupport.editApiData("\tFeria del Libro Técnico\t", "\t\t");
        sync();
        assertEquals(Arrays.asList(10L, 11L), ids(EventtoContract.Event.CONTENT_URI, "event_id"));
        assertEquals(5, ids(EventtoContract.Session.CONTENT_URI, "session_id").size());
    }
}

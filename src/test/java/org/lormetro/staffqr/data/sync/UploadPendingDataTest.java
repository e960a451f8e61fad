package org.lormetro.staffqr.data.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.staffqr.TestSupport;
import org.lormetro.staffqr.data.EventtoContract;
import org.lormetro.staffqr.stubs.ApiServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadPendingDataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;

    @Before
    public void storeCheckins() throws Exception {
        api = TestSupport.apiServer();
        store("501", 100, 1);
        store("502", 101, 0);
    }

    private void store(String userId, long sessionId, int status) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("event_id", 10);
        values.put("session_id", sessionId);
        values.put("status", status);
        app.getContentResolver().insert(EventtoContract.CheckinCheckout.CONTENT_URI, values);
    }

    private int storedRows() {
        try (Cursor cursor = app.getContentResolver().query(EventtoContract.CheckinCheckout.CONTENT_URI,
                null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void connectivityStartsTheUploadOfEveryStoredCheckin() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadPendingDataService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(UploadPendingDataService.class, started).create().handleIntent();

        assertEquals(Arrays.asList("in 501 10 100", "out 502 10 101"), api.checkins());
        assertEquals(0, storedRows());
    }

    @Test
    public void checkinsThatCantBePostedStayStored() {
        TestSupport.stopApiServer();
        Robolectric.buildIntentService(UploadPendingDataService.class,
                new Intent(app, UploadPendingDataService.class)).create().handleIntent();
        assertEquals(2, storedRows());
    }

    @Test
    public void withoutNetworkNothingStarts() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, storedRows());
    }
}

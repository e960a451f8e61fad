package org.lormetro.staffqr.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.staffqr.R;
import org.lormetro.staffqr.TestSupport;
import org.lormetro.staffqr.data.EventtoContract;
import org.lormetro.staffqr.stubs.ApiServer;
import org.lormetro.staffqr.ui.SessionsActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {
    private static final int SIZE = 240;
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;

    @Before
    public void storeSessions() throws Exception {
        api = TestSupport.apiServer();
        app.getContentResolver().insert(EventtoContract.Session.CONTENT_URI, TestSupport.session(10, 100, "Apertura", 1));
        app.getContentResolver().insert(EventtoContract.Session.CONTENT_URI,
                TestSupport.session(10, 101, "Transporte público", 1));
    }

    /**
     * The scanner as a tap on the second session of event 10 opens it.
     */
    private ScannerActivity openScanner() throws Exception {
        Intent intent = new Intent(app, SessionsActivity.class).putExtra("event_id", 10L);
        SessionsActivity sessions = Robolectric.buildActivity(SessionsActivity.class, intent).setup().get();
        RecyclerView list = sessions.findViewById(R.id.recycler_sessions);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        return Robolectric.buildActivity(ScannerActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
    }

    /**
     * A camera frame (NV21) showing the QR code of the text, or nothing when it is null.
     */
    private static Frame frame(String text) throws Exception {
        byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        BitMatrix code = text == null ? new BitMatrix(SIZE) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                nv21[y * SIZE + x] = (byte) (code.get(x, y) ? 0 : 255);
        return new Frame.Builder().setImageData(ByteBuffer.wrap(nv21), SIZE, SIZE, ImageFormat.NV21).build();
    }

    private static void waitForToast(String text) throws Exception {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scannedCodesCheckAttendeesInAndOutOfTheChosenSession() throws Exception {
        ScannerActivity scanner = openScanner();
        Spinner sessions = scanner.findViewById(R.id.spinner_sessions);
        assertEquals(1, sessions.getSelectedItemPosition());

        scanner.barcodeDetector.receiveFrame(frame("501"));
        waitForToast("Luis Herrera checked in to Transporte público");

        // The attendee leaves the camera's view, another session and check-out are chosen, and
        // the same code comes back.
        for (int i = 0; i < 5; i++) scanner.barcodeDetector.receiveFrame(frame(null));
        sessions.setSelection(0);
        scanner.findViewById(R.id.rb_check_out).performClick();
        scanner.barcodeDetector.receiveFrame(frame("501"));
        waitForToast("Luis Herrera checked out of Apertura");
        assertEquals(Arrays.asList("in 501 10 101", "out 501 10 100"), api.checkins());

        scanner.barcodeDetector.receiveFrame(frame("999"));
        TestSupport.waitFor(() -> "Unknown attendee 999".equals(TestSupport.snackbarText(scanner)));
        assertEquals(2, api.checkins().size());
    }

    @Test
    public void whileTheNetworkIsConnectingTheScanIsStoredOnTheDevice() throws Exception {
        ScannerActivity scanner = openScanner();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTING));

        scanner.barcodeDetector.receiveFrame(frame("502"));
        waitForToast(scanner.getString(R.string.checkin_saved_offline));

        try (Cursor stored = app.getContentResolver().query(EventtoContract.CheckinCheckout.CONTENT_URI,
                new String[]{"user_id", "event_id", "session_id", "status"}, null, null, null)) {
            stored.moveToFirst();
            assertEquals(1, stored.getCount());
            assertEquals("502", stored.getString(0));
            assertEquals(Arrays.asList(10L, 101L, 1L), Arrays.asList(stored.getLong(1), stored.getLong(2), stored.getLong(3)));
        }
        assertEquals(0, api.checkins().size());
    }
}

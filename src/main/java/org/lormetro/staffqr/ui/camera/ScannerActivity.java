/*
 * Runs a back-camera QR detector over a SurfaceView preview and turns each newly seen code into a
 * check-in or check-out request. onCreate builds the detector, its tracker processor and the
 * camera source. onResume, surfaceCreated and the permission result each call startCamera, which
 * starts only once both a surface and the camera permission exist. Detected codes arrive on the
 * detector's thread and move to the UI thread, where the chosen session and mode feed a restarted
 * loader whose result onSuccess shows as a toast.
 */
package org.lormetro.staffqr.ui.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.staffqr.BaseLoadingActivity;
import org.lormetro.staffqr.R;
import org.lormetro.staffqr.data.adapter.SessionsSpinnerAdapter;
import org.lormetro.staffqr.data.loader.LoaderCheckinCheckout;
import org.lormetro.staffqr.data.network.NetworkUtils;
import org.lormetro.staffqr.data.parcelable.SessionItem;

/**
 * Reads attendees' QR codes with the camera. Each new code is the attendee's user id, which is
 * checked in to or out of the session chosen in the spinner, for the event SessionsActivity gave.
 */
public class ScannerActivity extends BaseLoadingActivity implements
        BarcodeGraphicTracker.BarcodeCallback, SurfaceHolder.Callback {
    /**
     * Reusing one id means each scan's restartLoader replaces the previous scan's load.
     */
    private static final int LOADER_CHECKIN_CHECKOUT = 0;
    private static final int REQUEST_CAMERA = 1;

    private long eventId;
    private Spinner spinnerSessions;
    private RadioButton rbCheckIn;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;
    // Package-private so that tests can hand it frames, as the camera does.
    BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    // Set while the preview's surface exists; the camera can only start on it.
    private SurfaceHolder previewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; a missing long reads as 0.
        eventId = extras.getLong("fk_event_id");
        ArrayList<SessionItem> sessions = extras.getParcelableArrayList(NetworkUtils.KEY_SESSION_LIST);

        spinnerSessions = findViewById(R.id.spinner_sessions);
        spinnerSessions.setAdapter(new SessionsSpinnerAdapter(this, sessions));
        // A missing extra selects position 0, the first session.
        spinnerSessions.setSelection(extras.getInt("session_selected"));
        rbCheckIn = findViewById(R.id.rb_check_in);
        graphicOverlay = findViewById(R.id.graphic_overlay);

        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        // The factory receives this activity as the callback, so each code the trackers report
        // reaches onBarcodeDetected.
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(
                new BarcodeTrackerFactory(graphicOverlay, this)).build());
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(extras.getBoolean("AUTO_FOCUS"))
                .build();

        SurfaceView preview = findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);

        // Without permission the request is made here and onRequestPermissionsResult retries
        // startCamera; with it, onResume or surfaceCreated starts the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraSource.stop();
        // Drops boxes left from frames seen before the pause.
        graphicOverlay.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the detector as well.
        cameraSource.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs on grant and on denial alike; startCamera checks the permission itself, so a denial
        // leaves the camera off.
        if (requestCode == REQUEST_CAMERA) startCamera();
    }

    /**
     * Starts the preview once both the surface and the camera permission are there; starting a
     * running camera does nothing.
     */
    private void startCamera() {
        // Both checks matter: onResume can come before the surface exists, and surfaceCreated
        // before the permission is granted.
        if (previewHolder == null || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) return;
        try {
            cameraSource.start(previewHolder);
            // The frames come in the sensor's landscape size; in portrait they are turned upright.
            Size size = cameraSource.getPreviewSize();
            // Example: a 1280x720 preview in portrait sets the overlay frame to 720 wide and 1280
            // high, so toViewRect scales x by the view width divided by 720.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                graphicOverlay.setFrameSize(size.getHeight(), size.getWidth());
            else graphicOverlay.setFrameSize(size.getWidth(), size.getHeight());
        } catch (IOException e) {
            // A failed start leaves the camera off until the next onResume or surfaceCreated.
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        previewHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        previewHolder = null;
        // The camera draws into this surface, so it stops before the surface goes.
        cameraSource.stop();
    }

    /**
     * Called on the detector's thread, once for each code that comes into view.
     */
    @Override
    public void onBarcodeDetected(final Barcode barcode) {
        // Views and the LoaderManager are used only on the UI thread, hence the hop.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Session and mode are read at scan time, so changing them later affects only
                // later scans; a session must be selected.
                SessionItem session = (SessionItem) spinnerSessions.getSelectedItem();
                Bundle args = new Bundle();
                args.putString("user_id", barcode.rawValue);
                args.putLong("session_id", session.getSessionId());
                args.putBoolean("check_in", rbCheckIn.isChecked());

                showProgressDialog();
                // forceLoad starts the new load at once.
                LoaderManager.getInstance(ScannerActivity.this)
                        .restartLoader(LOADER_CHECKIN_CHECKOUT, args, ScannerActivity.this)
                        .forceLoad();
            }
        });
    }

    @Override
    public Loader<Bundle> onCreateLoader(int id, Bundle args) {
        // eventId comes from the intent; the user, session and mode come from the scan's
        // arguments.
        return new LoaderCheckinCheckout(context, args.getString("user_id"), eventId,
                args.getLong("session_id"), args.getBoolean("check_in"));
    }

    /**
     * Shows the server's message; a record kept offline has none, but "status" tells it was
     * stored.
     */
    @Override
    protected void onSuccess(int requestCode, Bundle response) {
        // The dialog shown in onBarcodeDetected is dismissed whatever the response holds.
        dismissProgressDialog();
        String message = response.getString(NetworkUtils.KEY_ERROR_MESSAGE);
        // A response with "status" but no error message shows the offline text; one with neither
        // shows no toast.
        if (message == null && response.containsKey("status"))
            message = getString(R.string.checkin_saved_offline);
        if (message != null)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}

package org.lormetro.staffqr.ui.camera;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Follows one barcode while it stays in view: shows its graphic on the overlay, moves it with the
 * barcode and removes it when the barcode goes. The callback hears of the barcode once, when it
 * first appears. All of this runs on the detector's thread.
 */
public class BarcodeGraphicTracker extends Tracker<Barcode> {

    private final GraphicOverlay<BarcodeGraphic> mOverlay;
    private final BarcodeGraphic mGraphic;
    private BarcodeCallback mBarcodeCallback;

    public interface BarcodeCallback {
        void onBarcodeDetected(Barcode barcode);
    }

    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic) {
        mOverlay = overlay;
        mGraphic = graphic;
    }

    void registerBarcodeCallback(BarcodeCallback barcodeCallback) {
        mBarcodeCallback = barcodeCallback;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        if (mBarcodeCallback != null) {
            mBarcodeCallback.onBarcodeDetected(item);
        }
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}

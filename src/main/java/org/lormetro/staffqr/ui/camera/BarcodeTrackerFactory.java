/*
 * Builds a tracker for each barcode that a MultiProcessor starts following. Each tracker gets its
 * own new BarcodeGraphic, and every graphic draws on the one shared overlay.
 */
package org.lormetro.staffqr.ui.camera;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private BarcodeGraphicTracker.BarcodeCallback barcodeCallback;

    BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> mGraphicOverlay,
                          BarcodeGraphicTracker.BarcodeCallback barcodeCallback) {
        this.mGraphicOverlay = mGraphicOverlay;
        this.barcodeCallback = barcodeCallback;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        BarcodeGraphicTracker graphicTracker = new BarcodeGraphicTracker(mGraphicOverlay, graphic);
        // Without a callback the tracker still draws its graphic but reports nothing.
        if (barcodeCallback != null)
            graphicTracker.registerBarcodeCallback(barcodeCallback);
        return graphicTracker;
    }
}

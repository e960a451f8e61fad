/*
 * Outlines one barcode in green, mapping its box from camera frame to view coordinates; it is
 * updated from the detector's thread and drawn on the UI thread.
 */
package org.lormetro.staffqr.ui.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Draws the box around one detected barcode.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint mBoxPaint = new Paint();
    private volatile Barcode mBarcode;

    BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        mBoxPaint.setColor(Color.GREEN);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(6f);
    }

    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once into a local, so the null check and the drawing use the same barcode even if
        // updateItem swaps it meanwhile.
        Barcode barcode = mBarcode;
        if (barcode != null) {
            canvas.drawRect(toViewRect(barcode.getBoundingBox()), mBoxPaint);
        }
    }
}

package org.lormetro.staffqr.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A view laid over the camera preview that draws the graphics it holds. Graphics are added and
 * removed from the detector's thread, so the set is guarded by a lock.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object mLock = new Object();
    private final Set<T> mGraphics = new LinkedHashSet<>();
    // Size of the camera frames that the graphics' coordinates refer to; 0 until the camera runs.
    private int mFrameWidth, mFrameHeight;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Something drawn on the overlay, in camera frame coordinates.
     */
    public abstract static class Graphic {
        private final GraphicOverlay<?> mOverlay;

        public Graphic(GraphicOverlay<?> overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Maps a box in camera frame coordinates onto the overlay.
         */
        RectF toViewRect(Rect box) {
            float scaleX = mOverlay.mFrameWidth > 0 ? mOverlay.getWidth() / (float) mOverlay.mFrameWidth : 1f;
            float scaleY = mOverlay.mFrameHeight > 0 ? mOverlay.getHeight() / (float) mOverlay.mFrameHeight : 1f;
            return new RectF(box.left * scaleX, box.top * scaleY, box.right * scaleX, box.bottom * scaleY);
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    /**
     * Adding a graphic that is already here changes nothing.
     */
    public void add(T graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    public void setFrameSize(int width, int height) {
        mFrameWidth = width;
        mFrameHeight = height;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            for (T graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}

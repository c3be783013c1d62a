/*
 * ImageView whose pinch gestures, through ScaleGestureDetector, multiply zoom and rebuild the
 * image matrix in setZoom; at 1x it falls back to FIT_CENTER. Taps go through a GestureDetector
 * whose plain listener does nothing, so only a listener set with setOnDoubleTapListener sees them.
 */
package com.netease.cc.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An image view that zooms with a pinch (1x..4x) and reports taps to a double-tap listener. */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private float zoom = MIN_ZOOM;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply, so two pinches of 1.5 give 2.25x, clamped to the range 1
                // to 4.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public void setZoom(float scale) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        // At the minimum the view returns to FIT_CENTER and the matrix is left alone.
        if (zoom == MIN_ZOOM) {
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        setScaleType(ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        // Without a drawable, or before layout, the matrix stays the identity.
        if (getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
            float fit = Math.min(getWidth() / (float) getDrawable().getIntrinsicWidth(),
                    getHeight() / (float) getDrawable().getIntrinsicHeight());
            // The image is scaled to fit, then by zoom, and centred. A 500x500 image in a 1000x500
            // view at zoom 2 gets fit 1, scale 2 and translation (0, -250), so zooming always
            // centres on the middle of the view.
            float s = fit * zoom;
            matrix.setScale(s, s);
            matrix.postTranslate((getWidth() - getDrawable().getIntrinsicWidth() * s) / 2,
                    (getHeight() - getDrawable().getIntrinsicHeight() * s) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}

/*
 * Paints the scan overlay from CameraManager's framing rect and then reschedules itself, so
 * drawing repeats while the view is shown. The decode thread adds finder points through
 * addPossibleResultPoint; each is drawn on the next pass and then discarded, and the list is
 * guarded by its own lock.
 */
package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.mining.app.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Laid over the camera preview: dims everything but the scan box, frames the box, sweeps a laser
 * line through it and marks the finder points the decoder reports.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 30L;
    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFF0093FB;
    private static final int LASER_COLOR = 0xFF00CC66;
    private static final int POINT_COLOR = 0xC0FFBD21;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    /**
     * -1 lies above any frame top, so the first draw resets the laser to the top of the frame.
     */
    private int laserY = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            // Keeps at most 20 points, dropping the oldest.
            if (possibleResultPoints.size() > 20) {
                possibleResultPoints.remove(0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        paint.setStyle(Paint.Style.FILL);
        // Four fills cover the top band, the strips to the left and right of the box, and the
        // bottom band, leaving the box itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(frame, paint);

        // The laser steps 6 px per draw and wraps: with top 100 and bottom 400 it is drawn at 100,
        // 106, ..., 400, and then 406 sends it back to 100.
        if (laserY < frame.top || laserY > frame.bottom) {
            laserY = frame.top;
        }
        paint.setColor(LASER_COLOR);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(frame.left + 4, laserY, frame.right - 4, laserY + 4, paint);
        laserY += 6;

        paint.setColor(POINT_COLOR);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 5, paint);
            }
            possibleResultPoints.clear();
        }
        // Redraws only the box area about every 30 ms; the mask outside it is repainted only on a
        // full invalidate, such as drawViewfinder.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}

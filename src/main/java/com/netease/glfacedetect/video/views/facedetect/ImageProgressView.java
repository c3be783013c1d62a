/*
 * Draws capture progress as two arcs on the same circle, the largest that fits the view: a full
 * grey track and a green arc whose sweep is the clamped percent of 360 degrees. setPercent()
 * clamps the value and redraws; onDraw() recomputes the circle from the current size each time.
 */
package com.netease.glfacedetect.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress of the capture drawn as an arc around the face circle: a grey track and, clockwise from
 * the top, a green arc for the part done.
 */
public class ImageProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float percent;

    public ImageProgressView(Context context) {
        this(context, null);
    }

    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp turned into pixels, e.g. density 3 gives a 12 px stroke.
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(0x66, 0x99, 0x99, 0x99));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x2E, 0x9E, 0x4F));
    }

    /**
     * The part done, from 0 to 1 (values outside are clamped).
     */
    public void setPercent(float percent) {
        // Example: 1.4 becomes 1 and -0.2 becomes 0.
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is inset so the stroke stays inside the square instead of being clipped
        // at its edge.
        float inset = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Example: a 300x200 view with a 12 px stroke gives size 200 and bounds (56, 6) to (244,
        // 194).
        bounds.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // Starting at -90 degrees puts the start at the top; percent 0.25 sweeps 90 degrees to the
        // right side.
        canvas.drawArc(bounds, -90, 360 * percent, false, progressPaint);
    }
}

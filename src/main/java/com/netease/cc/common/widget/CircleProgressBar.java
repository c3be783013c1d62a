/*
 * View that draws a white, round-capped 270-degree arc and turns it by posting the spin runnable
 * to itself every 16 ms while running is set. start and stop toggle the flag and the posted
 * runnable. Detaching from the window stops it.
 */
package com.netease.cc.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc: start() turns it, stop() halts it.
 */
public class CircleProgressBar extends View {

    private static final int SWEEP = 270;
    /**
     * Degrees added per frame: 360 / 12 = 30 frames of 16 ms, about 0.48 s per turn.
     */
    private static final int STEP = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int angle;
    private boolean running;

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            if (running) {
                angle = (angle + STEP) % 360;
                invalidate();
                postDelayed(this, 16);
            }
        }
    };

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        // A 4 dp stroke converted to pixels, for example 12 px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        // Prevents a second chain of spin posts, which would double the speed.
        if (!running) {
            running = true;
            post(spin);
        }
    }

    public void stop() {
        running = false;
        // Removing the pending post keeps an already queued run from drawing one more frame. The
        // flag alone would also end the chain.
        removeCallbacks(spin);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain so a detached view does not keep posting frames.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the arc by half the stroke so the stroke is not clipped at the view edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, SWEEP, false, paint);
    }
}

/*
 * View that draws a full ring in circleColor and, over it, an arc in circleProgressColor that
 * starts at the top and sweeps progress percent of 360 degrees. The progress is also drawn as
 * centred text. Each setter stores its value and invalidates the view, so the next onDraw uses it.
 */
package com.netease.cc.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** A ring that fills clockwise with the progress (0..100) and shows it as a percentage. */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int textColor = Color.WHITE;
    private float textSize = 24f;
    private int circleColor = Color.GRAY;
    private int circleProgressColor = Color.WHITE;
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setTextSize(float size) {
        textSize = size;
        invalidate();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        circleProgressColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 shows as 100 and -5 as 0. postInvalidate lets
        // this be called from any thread.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is a tenth of the width thick, at least 2 px: a 200 px view gets a 20 px ring,
        // inset by 10 px so it stays inside the view.
        float stroke = Math.max(2f, getWidth() / 10f);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(circleColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(circleProgressColor);
        // -90 degrees starts at 12 o'clock, and progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline down by half of ascent plus descent centres the text vertically on
        // the middle of the view.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}

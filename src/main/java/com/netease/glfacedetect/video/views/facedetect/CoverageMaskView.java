package com.netease.glfacedetect.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.netease.glfacedetect.R;

/**
 * A mask over the whole screen in the current flash colour, with a round hole over the camera
 * frame (the sibling view fl_coverage), so that the face is lit by the colour around it.
 */
public class CoverageMaskView extends View {

    private static final int TRANSPARENCY = 0xCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int[] location = new int[2];
    private final int[] coverageLocation = new int[2];

    public CoverageMaskView(Context context) {
        this(context, null);
    }

    public CoverageMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.TRANSPARENT);
    }

    /**
     * The mask in this colour as given (0 clears it).
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The mask in this colour, partly see-through.
     */
    public void setColorWithTransparency(int color) {
        setColor(Color.argb(TRANSPARENCY, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public int getColor() {
        return paint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        View coverage = getRootView().findViewById(R.id.fl_coverage);
        if (coverage != null && coverage.getWidth() > 0) {
            getLocationInWindow(location);
            coverage.getLocationInWindow(coverageLocation);
            float cx = coverageLocation[0] - location[0] + coverage.getWidth() / 2f;
            float cy = coverageLocation[1] - location[1] + coverage.getHeight() / 2f;
            path.addCircle(cx, cy, Math.min(coverage.getWidth(), coverage.getHeight()) / 2f, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }
}

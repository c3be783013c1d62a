/*
 * Text button drawn over a translucent rounded background and a blue progress bar whose width is
 * maxPercent of the measured width. onMeasure sizes both rectangles, and onDraw paints the
 * background, then the bar, then the text on top.
 */
package com.netease.ccrecordlive.activity.choose.widget.channelchoose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.netease.cc.utils.DisplayUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class MLiveOpenLiveProgressBtn extends AppCompatTextView {

    /**
     * Fixed at 100 here, so the bar spans the full measured width.
     */
    private int maxPercent = 100;

    RectF progressRect = new RectF(0, 0, 0, 0);
    RectF backgroundRect = new RectF(0, 0, 0, 0);
    private int cornerRadius = DisplayUtils.dp2px(AppContext.getInstance(), 22.0F);
    private Paint progressPaint = new Paint();
    private Paint backgroundPaint;

    public MLiveOpenLiveProgressBtn(Context context, AttributeSet attrs){
        super(context, attrs);
        progressPaint.setColor(ContextCompat.getColor(AppContext.getInstance(), R.color.color_0069ff));
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(AppContext.getInstance(), R.color.color_30p_FFFFFF));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rectangles are updated after super.onMeasure so that getMeasuredWidth and
        // getMeasuredHeight hold the new size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateProgressRect();
        backgroundRect.right = getMeasuredWidth();
        backgroundRect.bottom = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
        drawProgress(canvas);
        super.onDraw(canvas);
    }

    private void updateProgressRect() {
        int width = (int) (getMeasuredWidth() * maxPercent / 100f);
        int height = getMeasuredHeight();
        progressRect.right = width;
        progressRect.bottom = height;
    }

    private void drawProgress(Canvas canvas) {
        //宽度不足以绘制圆角矩形
        if (progressRect.right < cornerRadius * 2) {
            return;
        }
        //圆角矩形不以完整圆形结束
        if (progressRect.right > getMeasuredWidth() - cornerRadius && progressRect.right < getMeasuredWidth()) {
            // Example with cornerRadius 66 on a 300-px-wide button: a right edge of 260 lies
            // between 234 and 300, so it is clamped to 234. The clamped value stays in
            // progressRect until the next measure.
            progressRect.right = getMeasuredWidth() - cornerRadius;
        }
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);
        if (progressRect.right <= getMeasuredWidth() - cornerRadius) {
            // Covers the right-hand rounded corners with a plain rectangle, giving the partial bar
            // a flat end. At full width (right 300 > 234) this is skipped, and both ends stay
            // round.
            canvas.drawRect(progressRect.right - cornerRadius, progressRect.top, progressRect.right, progressRect.bottom, progressPaint);
        }
    }
}

/*
 * Image span that draws a drawable near the top of its line and can overlay a short caption
 * centered on it. getSize returns the drawable's right edge as the width and sets line metrics so
 * the line extends only below the baseline. draw translates the canvas by an offset picked from
 * the construction type, draws the drawable, and then draws any non-empty caption stored by
 * setText in the stored style.
 */
package com.netease.ccrecordlive.activity.living.model.chat.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.netease.cc.utils.StringUtils;

public class UpperImageSpan extends ImageSpan {

    /**
     * Chooses the branch in draw; unknown values leave the canvas shift at zero.
     */
    private int viewtype = NORMAL_TYPE;


    private String mText;
    private Align  mTextAlign   = Align.CENTER;
    private float  mTextSize    = 12;
    private int    mTextColor   = Color.BLACK;
    private int    mTextOffsetX = 0;//相对居中的偏移量
    private int    mTextOffsetY = 0;//相对居中的偏移量

    /**
     * Read only in draw, so calls take effect at the next redraw; the Paint passed to draw keeps
     * the new align, size and color after drawing.
     */
    public void setText(String content, float textSize, Align align, int color, int offsetX, int offsetY) {
        mText = content;
        mTextSize = textSize;
        mTextAlign = align;
        mTextColor = color;
        mTextOffsetX = offsetX;
        mTextOffsetY = offsetY;
    }

    private int verticalTop = 0;
    private int verticalBottom = 0;

    public UpperImageSpan(Drawable b,  int type) {
        super(b);
        viewtype = type;
    }

    public UpperImageSpan(Drawable b) {
        this(b, NORMAL_TYPE);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        if (d == null) {
            return 0;
        }

        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Ascent 0 and descent equal to image height minus 30 px reserve space below the
            // baseline only; a 60 px image asks for 30 px.
            fm.ascent = 0;
            fm.descent = drHeight - 30;

            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();

        int transY = 0;
        switch (viewtype) {
            case NORMAL_TYPE:
                // Image top sits 5 px below the line top.
                transY = top + 5;
                break;
            case VERTICAL_TYPE:
                // Independent of top and y: ascent -30, descent 8 and bounds bottom 40 give (30 +
                // 8 - 40) / 2 + 5 = 4.
                transY = (-paint.getFontMetricsInt().ascent+paint.getFontMetricsInt().descent-d.getBounds().bottom)/2 +5;
                break;
        }

        canvas.translate(x, transY);

        d.draw(canvas);

        if (StringUtils.isNotEmpty(mText)) {
            paint.setTextAlign(mTextAlign);
            paint.setTextSize(mTextSize);
            paint.setColor(mTextColor);
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int textX = d.getBounds().centerX() + mTextOffsetX;
            // Baseline that centers the text box in the bounds: bounds 0..80, metrics top -14 and
            // bottom 4 give a baseline of 45.
            int textY = (d.getBounds().bottom + d.getBounds().top - fmPaint.bottom - fmPaint.top) / 2 +
                    mTextOffsetY;
            canvas.drawText(mText, textX, textY, paint);
        }

        canvas.restore();
    }

    public static final int NORMAL_TYPE = 0;

    public static final int VERTICAL_TYPE = 1;
}

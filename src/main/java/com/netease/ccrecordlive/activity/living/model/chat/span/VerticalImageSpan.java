/*
 * Image span that vertically places a drawable within a line of chat text and can overlay a short
 * caption centered on the image. getSize sets the line metrics so the image is roughly centered on
 * the text, with the baseline a quarter of the font height below the image center. draw picks the
 * vertical offset from the type given at construction: either centering in the line box minus
 * lineSpacingExtra, or hanging from the baseline by a multiple of the font descent. It then draws
 * the drawable and any caption set through setText.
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

/**
 * 显示在textview上的图片
 */
public class VerticalImageSpan extends ImageSpan {

    /**
     * Picks the offset formula in draw; unknown values leave the shift at zero, placing the image
     * at the canvas origin.
     */
    private int viewtype = NORMAL_TYPE;


    private String mText;
    private Align  mTextAlign   = Align.CENTER;
    private float  mTextSize    = 12;
    private int    mTextColor   = Color.BLACK;
    private int    mTextOffsetX = 0;//相对居中的偏移量
    private int    mTextOffsetY = 0;//相对居中的偏移量

    /**
     * Read only in draw; the Paint passed to draw keeps the new align, size and color afterwards.
     */
    public void setText(String content, float textSize, Align align, int color, int offsetX, int offsetY) {
        mText = content;
        mTextSize = textSize;
        mTextAlign = align;
        mTextColor = color;
        mTextOffsetX = offsetX;
        mTextOffsetY = offsetY;
    }

    /**
     * Extra line spacing in pixels, set for wrapped text; only NORMAL_TYPE and EMOJI_TYPE subtract
     * it when centering.
     */
    private int lineSpacingExtra = 0;

    public VerticalImageSpan(Drawable b,  int type) {
        super(b);
        viewtype = type;
    }

    public VerticalImageSpan(Drawable b) {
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

            // With a 42 px image and a 20 px font, top is 16 and bottom 26, so ascent -26 and
            // descent 16 cover the 42 px image with the baseline 5 px below its center.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.descent = top;

            fm.top = fm.ascent;
            fm.bottom = drHeight / 2 - fontHeight / 4;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        canvas.save();

        int transY = 0;
        switch (viewtype) {
            case NORMAL_TYPE:
                // Centers the image in the line box minus the extra spacing: top 0, bottom 50, a
                // 42 px image and 8 px extra give a shift of 0.
                transY = (bottom - top - d.getBounds().bottom - lineSpacingExtra)/2 + top;
                break;
            case DESCENT_ALIGN_TYPE:
                // Image bottom sits half the descent below the baseline: y 40, bottom 42 and
                // descent 8 give 2, so the image ends at 44.
                transY = y - d.getBounds().bottom + paint.getFontMetricsInt().descent / 2;
                break;
            case EMOJI_TYPE:
                transY = (bottom - top - d.getBounds().bottom - lineSpacingExtra)/2 + top;
                break;
            case EMOJI_VIP_TYPE:
                // Image bottom sits six descents below the baseline; with descent 8 it ends 48 px
                // below y.
                transY = y - d.getBounds().bottom + paint.getFontMetricsInt().descent * 6;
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
            int textY = (d.getBounds().bottom + d.getBounds().top - fmPaint.bottom - fmPaint.top) / 2 +
                    mTextOffsetY;
            canvas.drawText(mText, textX, textY, paint);
        }

        canvas.restore();
    }

    /**
     * Takes effect at the next draw.
     */
    public void setLineSpacingExtra(int lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
    }

    public static final int NORMAL_TYPE = 0;
    public static final int DESCENT_ALIGN_TYPE = 1;

    // emoji
    public static final int EMOJI_TYPE = 2;
    // 表情的vip
    public static final int EMOJI_VIP_TYPE = 3;
}

/*
 * Draws a vertical column of index letters, one per fixed-height row, and reports the letter under
 * the finger while it is pressed or dragged. Rows are 18 dp tall. onMeasure sizes a wrap-content
 * height to letter count times row height, onDraw places each letter by row, and
 * dispatchTouchEvent maps the touch Y back to a row using the same height. A listener receives
 * each letter change, and repeats within one gesture are suppressed.
 */
package com.netease.ccrecordlive.activity.login.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.utils.DisplayUtils;

public class QuickSelectIndexBar extends View {
    /**
     * 所有字母
     */
    private String[] indexLetters;
    /**
     * 画笔
     */
    private Paint   paint;
    /**
     * 每一个item的高度，刚开始为0
     */
    private float   itemHeight       = 0;
    /**
     * 最后一次提醒的字母索引，用户选中字母跟随手指移动
     */
    private int     lastNotifiedIndex = -1;
    /**
     * 手指落在索引条的位置
     */
    private int     touchIndex       = -1;
    /**
     * IndexBar控件的宽
     */
    private int     viewWidth;

    /**
     * Set together with indexLetters in setIndexLetters; onMeasure uses it to derive the
     * wrap-content height.
     */
    private int     letterCount = 0;
    /**
     * 字符边界的矩形
     */
    private Rect textBounds;

    public QuickSelectIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuickSelectIndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff666666);
        paint.setTextSize(DisplayUtils.spToPx(context, 12));//设置字体大小单位为sp
        // Row height in pixels. Drawing, measuring and hit testing all use it, so they stay
        // aligned when it changes.
        itemHeight = DisplayUtils.dpToPx(context, 18);
        this.textBounds = new Rect();
    }

    /**
     * Requires a non-null array. requestLayout makes onMeasure recompute the wrap-content height
     * for the new count.
     */
    public void setIndexLetters(String[] indexLetters) {
        this.indexLetters = indexLetters;
        this.letterCount = indexLetters.length;
        requestLayout();
    }

    /**
     * Caches the width that onDraw uses for horizontal centring.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 获取IndexBar控件的宽
        viewWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setIndexLetters has been called.
        if (indexLetters != null) {
            for (int i = 0; i < this.indexLetters.length; i++) {
                // 计算每个字母的绘制位置
                final String letterItem = indexLetters[i];
                paint.getTextBounds(letterItem, 0, letterItem.length(), textBounds);
                // The left edge is half the text width left of the view centre. viewWidth / 2 is
                // integer division, so a width of 101 gives a centre of 50.
                final float centerX = viewWidth / 2 - paint.measureText(letterItem) / 2;
                // This is the baseline at the bottom of row i. With 54 px rows, letter 0 sits on y
                // = 54 and letter 2 on y = 162.
                final float centerY = itemHeight * (i + 1);
                canvas.drawText(letterItem, centerX, centerY, paint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            // ACTION_DOWN has no break: it clears lastNotifiedIndex, then runs the same hit test
            // as ACTION_MOVE.
            case MotionEvent.ACTION_DOWN:
                lastNotifiedIndex = -1;
            case MotionEvent.ACTION_MOVE:
                // 根据当前触摸的位置，来判断触摸到了哪个索引
                touchIndex = (int)(event.getY() / itemHeight);
                // The cast truncates toward zero, so a touch up to one row above the top still
                // maps to row 0 (y = -20 with 54 px rows gives 0). Only y at or beyond -itemHeight
                // gives a negative index.
                if (touchIndex < 0) {
                    return true;
                }
                // 没有字母、不触摸任何字母，或者连续两次选中同一字母时，不做任何操作
                if (indexLetters == null || touchIndex >= indexLetters.length || touchIndex == lastNotifiedIndex) {
                    return true;
                }
                // lastNotifiedIndex is reset when a new gesture starts. Touching the same letter in a
                // new gesture therefore sends it again.
                if (this.listener != null) {
                    // With no listener set, lastNotifiedIndex is not updated.
                    this.listener.onLetterChanged(indexLetters[touchIndex]);
                    lastNotifiedIndex = touchIndex;
                }
                break;
            default:
                break;
        }
        // Every event is reported as handled, including up and cancel.
        return true;
    }

    public void setOnLetterChangedListener(LetterChangedListener listener) {
        this.listener = listener;
    }

    private LetterChangedListener listener;

    public interface LetterChangedListener {
        void onLetterChanged(String title);
    }

    /**
     * super.onMeasure sets the default size, and this override replaces it only for wrap-content.
     * If both dimensions wrap, the size is a fixed width of 400 by letterCount × itemHeight (27
     * letters at 54 px gives 1458). If only the width wraps, it is 400 by the spec height. If only
     * the height wraps, it is the spec width by the computed height. If neither wraps, the default
     * stands.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        final int indexHeight = (int) (letterCount * itemHeight);
        if ((getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            setMeasuredDimension(400, indexHeight);
        } else if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(400, heightSpecSize);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setMeasuredDimension(widthSpecSize, indexHeight);
        }
    }

}

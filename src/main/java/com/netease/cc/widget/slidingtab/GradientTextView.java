/*
 * Draws its text twice, each pass clipped to one side of a split point, so one part uses the
 * chosen color and boldness and the other the normal ones. The split moves with offset, a fraction
 * of the text width, and direction decides which side gets the chosen style. Each setter that
 * changes the look calls invalidate. onDraw recomputes the text width and starting x from the
 * current text, so the drawn position does not rely on the values from onMeasure.
 */
package com.netease.cc.widget.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 具有渐变效果文字
 */
public class GradientTextView extends AppCompatTextView {
    private String text;

    private int textWidth = 0;
    private int textHeight = 0;

    /**
     * Left edge of the centered text; both clip rectangles start or end relative to it.
     */
    private int textX;
    private int textY;

    // 偏移量
    private float offset;

    private static int DIRECTION_LEFT = 0;
    private static int DIRECTION_RIGHT = 1;
    /**
     * Only DIRECTION_LEFT and DIRECTION_RIGHT draw anything; onDraw draws no text for any other
     * value.
     */
    private int direction = DIRECTION_LEFT;

    // 选中颜色
    private int chooseColor = 0xffff0000;

    // 未选中颜色
    private int normalColor = 0xff000000;

    // 选中加粗
    private boolean chooseBold = false;
    // 未选中加粗
    private boolean normalBold = false;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }

    public void setTextChooseColor(int chooseColor) {
        this.chooseColor = chooseColor;
        invalidate();
    }

    public void setTextNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    public void setTextNormalBold(boolean normalBold) {
        this.normalBold = normalBold;
        invalidate();
    }

    public void setTextChooseBold(boolean chooseBold) {
        this.chooseBold = chooseBold;
        invalidate();
    }

    /**
     * 设置渐变方向
     * <p/>
     *
     * @param direction DIRECTION_LEFT | DIRECTION_RIGHT
     */
    public void setDirection(int direction) {
        // There is no invalidate here, so a new direction shows on the next redraw.
        this.direction = direction;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        textWidth = (int) getPaint().measureText(getText().toString());
        textHeight = getMeasuredHeight();

        Rect rect = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().toString().length(), rect);

        textHeight = rect.height();
        // 画文字的起始坐标x
        textX = (getMeasuredWidth() - textWidth) / 2;
        // 画文字的起始坐标y
        textY = (getMeasuredHeight() - textHeight) / 2;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        text = getText().toString();
        textWidth = (int) getPaint().measureText(text);
        textX = (getMeasuredWidth() - textWidth) / 2;
        // Example: a measured width of 200 and a text width of 100 give textX 50. An offset of 0.3
        // splits at 80, so with DIRECTION_LEFT x 50 to 80 is drawn in chooseColor and 80 to 150 in
        // normalColor.
        int offSet = (int) (textX + (offset * textWidth));

        if (direction == DIRECTION_LEFT) {
            drawLeftPart(offSet, chooseColor, chooseBold, canvas);
            drawRightPart(offSet, normalColor, normalBold, canvas);
        } else if (direction == DIRECTION_RIGHT) {
            // For DIRECTION_RIGHT the split is mirrored: with the same numbers it sits at 50 + 0.7
            // * 100 = 120, so the chosen style covers 120 to 150 and grows from the right as
            // offset rises.
            int offSet2 = (int) (textX + ((1 - offset) * textWidth));
            drawLeftPart(offSet2, normalColor, normalBold, canvas);
            drawRightPart(offSet2, chooseColor, chooseBold, canvas);
        }
    }

    /**
     * 画左边部分
     *
     * @param offSet 偏移量
     * @param color  画笔颜色
     * @param bold   是否加粗
     * @param canvas 画布
     */
    private void drawLeftPart(int offSet, int color, boolean bold, android.graphics.Canvas canvas) {
        // Color and fake bold are set on the view's own paint, so they stay on it after drawing;
        // each half therefore sets both before it draws.
        getPaint().setColor(color);
        getPaint().setFakeBoldText(bold);
        //图层保存起来
        canvas.save();
        // The clip limits this pass to the text's left part, up to the split; canvas.restore below
        // removes the clip before the right half is drawn.
        canvas.clipRect(textX, 0, offSet, getMeasuredHeight());
        // The baseline is height/2 minus the average of descent and ascent, which centers the
        // glyphs vertically; the same x and baseline in both halves keep the two passes aligned.
        canvas.drawText(text, textX, (getMeasuredHeight() / 2) - (getPaint().descent() + getPaint().ascent()) / 2, getPaint());
        canvas.restore();
    }

    /**
     * 画右边部分
     *
     * @param offSet 偏移量
     * @param color  画笔颜色
     * @param bold   是否加粗
     * @param canvas 画布
     */
    private void drawRightPart(int offSet, int color, boolean bold, android.graphics.Canvas canvas) {
        getPaint().setColor(color);
        getPaint().setFakeBoldText(bold);
        canvas.save();
        // Clips from the split to the text's right edge, textX + textWidth.
        canvas.clipRect(offSet, 0, textX + textWidth, getMeasuredHeight());
        canvas.drawText(text, textX, (getMeasuredHeight() / 2) - (getPaint().descent() + getPaint().ascent()) / 2, getPaint());
        canvas.restore();
    }
}

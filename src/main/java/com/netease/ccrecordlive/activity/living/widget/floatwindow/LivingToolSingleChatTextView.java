/*
 * Single-line text view that scrolls its content sideways by hand: a runnable reposts itself every
 * 20 ms and moves the scroll position 2 px each time. The view never reports focus or selection,
 * so the TextView built-in marquee, which needs one of those, does not run. Selection and focus
 * changes start or pause this custom marquee instead. The caller must supply textWidth and
 * containWidth, because the scroll limit is textWidth minus the container's inner width. When the
 * text fits, or when every repeat has run, the MarqueeCompleteListener is called.
 */
package com.netease.ccrecordlive.activity.living.widget.floatwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewDebug;

import com.netease.cc.dynamicimgspan.view.DynamicSpanTextView;

public class LivingToolSingleChatTextView extends DynamicSpanTextView {

    private int containWidth;
    private int textWidth;
    private boolean paused = false;
    /**
     * Horizontal scroll target in pixels. It goes negative to restart a pass with the text
     * entering from the right.
     */
    private int scrollOffset;
    /**
     * Passes left before completion, reloaded from getMarqueeRepeatLimit on each start.
     */
    private int remainingRepeats = 1;
    private MarqueeCompleteListener completeListener;

    private int scrollStep = 2;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public LivingToolSingleChatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        remainingRepeats = getMarqueeRepeatLimit();
        this.setMaxLines(1);
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public LivingToolSingleChatTextView(Context context) {
        this(context, null);
    }

    public LivingToolSingleChatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 停止滚动
        removeCallbacks(marqueeRunnable);
    }

    @Override
    @ViewDebug.ExportedProperty(category = "focus")
    public boolean isFocused() {
        return false;
    }

    public void setOnMarqueeCompleteListener(MarqueeCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    @ViewDebug.ExportedProperty
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selecting starts a fresh marquee after a 500 ms delay; deselecting only sets paused.
        super.setSelected(selected);
        setMarqueeRunning(selected);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setMarqueeRunning(focused);
    }

    /**
     * Resets the marquee: unpaused, repeats restored, scrolled back to 0, and any pending tick
     * cancelled so a restart does not leave a second tick chain running.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initSpanFactory() {
        paused = false;
        remainingRepeats = getMarqueeRepeatLimit();
        scrollOffset = 0;
        scrollTo(scrollOffset, 0);
        removeCallbacks(marqueeRunnable);
    }

    public void setMarqueeRunning(boolean en) {
        if (en) {
            startChatMarquee();
        } else {
            stopChatMarquee();
        }
    }

    final Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            // Text that fits needs no scrolling, so completion is reported at once and no tick is
            // posted.
            if (textWidth <= getParentWidth()) {
                if (completeListener != null) {
                    completeListener.onMarqueeComplete();
                }
                return;
            }

            // A pause ends the chain: the offset resets and nothing is reposted, so resuming needs
            // setMarqueeRunning(true).
            if (paused) {
                scrollOffset = 0;
                return;
            }

            scrollOffset += scrollStep;
            scrollTo(scrollOffset, 0);

            // Example: textWidth 300 and containWidth 120 with no padding give a limit of 180,
            // reached after 90 ticks of 2 px, about 1.8 s. If repeats remain, the offset jumps to
            // -120, so the next pass starts with the text's start at the right edge.
            if (textWidth != 0 && getScrollX() >= textWidth - getParentWidth()) {
                remainingRepeats -= 1;
                if (remainingRepeats <= 0) {
                    if (completeListener != null) {
                        completeListener.onMarqueeComplete();
                    }
                    return;
                } else {
                    scrollOffset = -getParentWidth();
                }
            }

            // The runnable reposts itself until a pause or completion.
            postDelayed(this, 20);
        }
    };

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public void setContainWidth(int containWidth) {
        this.containWidth = containWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void startChatMarquee() {
        initSpanFactory();
        postDelayed(marqueeRunnable, 500);
    }

    private void stopChatMarquee() {
        paused = true;
    }

    /**
     * Inner width: containWidth minus horizontal padding. containWidth must be set before the
     * marquee starts.
     */
    private int getParentWidth() {
        return containWidth - getPaddingLeft() - getPaddingRight();
    }

    public interface MarqueeCompleteListener {
        void onMarqueeComplete();
    }

}

/*
 * A wheel's position is initPosition plus totalScrollY in pixels; getCurrentItem rounds the scroll
 * to whole rows and onDraw projects nearby rows onto a cylinder. On touch, ACTION_DOWN cancels any
 * running task and each move adds the drag distance, clamped at the ends unless looping. A release
 * that the gesture detector did not handle calls smoothScroll to snap to a row. smoothScroll and
 * scrollBy run WheelScrollTask or WheelFlingTask on a lazily created single-thread scheduler,
 * keeping at most one future. The public fields are shared with those tasks and WheelHandler, and
 * detaching shuts the scheduler down.
 */
package com.netease.ccrecordlive.activity.choose.widget.channelchoose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.netease.ccrecordlive.activity.choose.adapter.ListDataSource;
import com.netease.ccrecordlive.activity.choose.wheel.WheelFlingTask;
import com.netease.ccrecordlive.activity.choose.wheel.WheelGestureListener;
import com.netease.ccrecordlive.activity.choose.wheel.WheelHandler;
import com.netease.ccrecordlive.activity.choose.wheel.WheelScrollTask;
import com.netease.ccrecordlive.activity.choose.wheel.WheelSelectRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A picker wheel drawn as a turning cylinder: the item in the middle is the chosen one, the
 * others shrink and fade towards the top and bottom. Drags and flings turn it; it then settles on
 * the nearest item and reports it to onItemSelectedListener. The scroll and fling steps run as
 * timer tasks (WheelScrollTask, WheelFlingTask) that post redraws through WheelHandler.
 */
public class WheelView3D extends View {

    public enum ACTION {
        CLICK, FLING, DAGGLE
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * Five rows are visible, and the measured height is five rows tall.
     */
    private static final int VISIBLE_ITEMS = 5;

    public WheelHandler handler;
    /**
     * Pixels scrolled away from initPosition; positive values move towards later items.
     */
    public float totalScrollY;
    public boolean isLoop = false;
    /**
     * Row height is 2.2 times the text size, e.g. 16 sp at density 3 is 48 px of text and 105.6 px
     * rows.
     */
    public float itemHeight;
    public int initPosition;
    public OnItemSelectedListener onItemSelectedListener;

    private ListDataSource adapter;
    private final GestureDetector gestureDetector;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;

    public WheelView3D(Context context) {
        this(context, null);
    }

    public WheelView3D(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new WheelHandler(this);
        gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.parseColor("#333333"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(Color.parseColor("#999999"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = textSize * 2.2f;
    }

    public void setAdapter(ListDataSource adapter) {
        this.adapter = adapter;
        // The scroll is reset so that initPosition alone picks the item after a new adapter.
        totalScrollY = 0;
        invalidate();
    }

    public void setCurrentItem(int index) {
        initPosition = index;
        totalScrollY = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.size();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // e.g. initPosition 2, totalScrollY 130, itemHeight 100: round(1.3) is 1, giving 3.
        // Without looping the result is clamped to 0..count-1; with looping the double modulo
        // wraps negatives, so -1 with 4 items gives 3.
        int index = initPosition + Math.round(totalScrollY / itemHeight);
        if (isLoop) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        return index;
    }

    private ScheduledExecutorService executor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        return executor;
    }

    public void cancelFuture() {
        // cancel(true) also interrupts a task step that is running, and only one future is tracked
        // at a time.
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    /**
     * Settles the wheel on the nearest item.
     */
    public void smoothScroll(ACTION action) {
        cancelFuture();
        // Java's % keeps the sign of totalScrollY. With rows of 100: 260 gives offset 60, past
        // half a row, so toScroll is 40 (to 300); -260 gives -40 (to -300); 30 gives -30. The int
        // cast drops fractions.
        float offset = totalScrollY % itemHeight;
        int toScroll = (int) (Math.abs(offset) > itemHeight / 2
                ? (offset > 0 ? itemHeight - offset : -itemHeight - offset) : -offset);
        if (toScroll == 0) {
            // The wheel already sits on a row, so message 3000 goes to WheelHandler instead of a
            // scroll task being started.
            handler.sendEmptyMessage(3000);
            return;
        }
        // Snap steps run every 10 ms and fling steps every 5 ms, both on the same scheduler.
        future = executor().scheduleWithFixedDelay(new WheelScrollTask(this, toScroll), 0, 10, TimeUnit.MILLISECONDS);
    }

    public void scrollBy(float velocityY) {
        cancelFuture();
        future = executor().scheduleWithFixedDelay(new WheelFlingTask(this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
    }

    public void onItemSelected() {
        if (onItemSelectedListener != null) {
            // The listener is called 200 ms later through WheelSelectRunnable; with no listener
            // nothing is posted.
            postDelayed(new WheelSelectRunnable(this), 200L);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wheel asks for five rows of height; resolveSize still lets an exact or at-most spec
        // override it.
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float radius = getHeight() / 2f;
        // floor rather than a cast, so partial stays in [0, itemHeight) for negative scrolls too,
        // e.g. -130 with rows of 100 gives first -2 and partial 70.
        int first = (int) Math.floor(totalScrollY / itemHeight);
        float partial = totalScrollY - first * itemHeight;
        // i runs from -3 to 3, one row past each visible edge, so rows turning into view are drawn
        // before they reach the edge.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = initPosition + first + i;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Each row's offset from the middle becomes an angle on a cylinder whose radius is
            // half the view height. At 90 degrees or more a row is hidden; otherwise sin gives its
            // y and cos squashes it vertically.
            float arc = (i * itemHeight - partial) / radius;
            if (Math.abs(arc) >= Math.PI / 2) {
                continue;
            }
            float y = centerY + (float) Math.sin(arc) * radius;
            float scale = (float) Math.cos(arc);
            // Only the row within half a row of the middle uses the dark paint.
            boolean center = Math.abs(i * itemHeight - partial) < itemHeight / 2;
            Paint paint = center ? centerPaint : outerPaint;
            canvas.save();
            canvas.scale(1f, scale, getWidth() / 2f, y);
            canvas.drawText(String.valueOf(adapter.get(index)), getWidth() / 2f,
                    y - (paint.descent() + paint.ascent()) / 2, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; when it returns true on a release, the snap below
        // is skipped.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates ignore the view's own offset; a finger moving up increases the
                // scroll.
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY += dy;
                if (!isLoop) {
                    // Without looping, the scroll is clamped so neither the first nor the last
                    // item can be dragged past the middle.
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            // Covers ACTION_UP and ACTION_CANCEL alike, so a cancelled drag also snaps to a row.
            default:
                if (!flung) {
                    smoothScroll(ACTION.DAGGLE);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Running tasks and the scheduler stop on detach; the scheduler is recreated lazily if the
        // wheel scrolls again.
        cancelFuture();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        super.onDetachedFromWindow();
    }
}

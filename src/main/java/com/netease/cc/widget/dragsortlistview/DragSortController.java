/*
 * Watches touches on a DragSortListView and asks it to start a drag when a row's handle is hit.
 * ACTION_DOWN records the touched handle's row in touchPosition. The configured mode then decides
 * whether the drag starts on that down event, on the next move, or on the GestureDetector's long
 * press. touchPosition is cleared after each attempt and on up or cancel. The list calls onLiftRow
 * and onDropRow around a drag, so the row's own background is swapped out and then put back.
 */
package com.netease.cc.widget.dragsortlistview;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Starts drags on a DragSortListView: a touch on a row's drag handle (the view with the drag
 * handle id, or the whole row without one) starts the drag on touch down (mode ON_DOWN), on the
 * first move (ON_DRAG) or on a long press (ON_LONG_PRESS). The lifted row is drawn in the
 * background colour. Removing rows is not offered: remove mode and click-remove id are kept only.
 */
public class DragSortController implements View.OnTouchListener {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView listView;
    private final GestureDetector detector;
    private int dragHandleId;
    private int clickRemoveId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DOWN;
    private int removeMode;
    private int backgroundColor = 0xFFE7E7E7;

    /**
     * Row whose handle was pressed in the current gesture; INVALID_POSITION when no drag may
     * start.
     */
    private int touchPosition = AdapterView.INVALID_POSITION;
    private Drawable savedBackground;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press counts only in ON_LONG_PRESS mode and only while the down event's
                // handle row is still pending.
                if (dragInitMode == ON_LONG_PRESS && touchPosition != AdapterView.INVALID_POSITION) {
                    startDrag(e);
                }
            }
        });
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // While the list is dragging it handles the events itself, so the controller stays out and
        // nothing is consumed.
        if (!sortEnabled || !listView.isDragEnabled() || listView.isDragging()) {
            return false;
        }
        // The detector gets every event, including those the switch ignores, so its long-press
        // timing can run from down to up.
        detector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recomputed on each down, so a handle hit from an earlier gesture never carries
                // over.
                touchPosition = handlePosition(ev);
                if (dragInitMode == ON_DOWN && touchPosition != AdapterView.INVALID_POSITION) {
                    // Returning true only when the list accepted the drag lets a failed start fall
                    // through to normal list touch handling.
                    return startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // In ON_DRAG mode the first move after a down on a handle starts the drag.
                if (dragInitMode == ON_DRAG && touchPosition != AdapterView.INVALID_POSITION) {
                    return startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchPosition = AdapterView.INVALID_POSITION;
                break;
            default:
                break;
        }
        return false;
    }

    private boolean startDrag(MotionEvent ev) {
        boolean started = listView.startDrag(touchPosition, ev.getY());
        // Cleared whether or not the list accepted, so one gesture makes at most one attempt.
        touchPosition = AdapterView.INVALID_POSITION;
        return started;
    }

    /** The list position whose drag handle is under the touch, or INVALID_POSITION. */
    private int handlePosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // pointToPosition returns a list position with headers counted, matching what startDrag
        // expects.
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        // Child indexes start at the first visible row, so the row at position 12 with first
        // visible 10 is child 2.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return AdapterView.INVALID_POSITION;
        }
        View handle = dragHandleId == 0 ? null : row.findViewById(dragHandleId);
        if (handle == null) {
            // With no handle id the whole row is the handle. With an id that the row lacks, the
            // row cannot be dragged.
            return dragHandleId == 0 ? position : AdapterView.INVALID_POSITION;
        }
        Rect rect = new Rect();
        // The hit rect is in the handle parent's coordinates. Each ancestor's left and top below
        // the row are added, then the row's own, to reach list coordinates. For example, a handle
        // at left 10 in a layout at left 200 inside a row at top 300 ends up at left 210 with 300
        // added to its top.
        handle.getHitRect(rect);
        View parent = (View) handle.getParent();
        while (parent != null && parent != row) {
            rect.offset(parent.getLeft(), parent.getTop());
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains(x, y) ? position : AdapterView.INVALID_POSITION;
    }

    void onLiftRow(View row) {
        // The row's own background is kept so that onDropRow can restore it after the drag.
        savedBackground = row.getBackground();
        row.setBackgroundColor(backgroundColor);
    }

    void onDropRow(View row) {
        row.setBackground(savedBackground);
        savedBackground = null;
    }
}

package com.netease.cc.widget.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place. Its DragSortController (set as float view
 * manager and touch listener) starts a drag on a row's handle; the row is lifted (drawn in the
 * controller's colour) and follows the finger, and on release the DropListener gets the row's old
 * and new positions among the adapter's items (header rows not counted).
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private DragSortController floatViewManager;
    private boolean dragEnabled = true;

    /** List position (headers counted) of the row being dragged, or -1. */
    private int dragPosition = -1;
    private View dragView;
    private float dragStartY;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(DragSortController manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return dragPosition >= 0;
    }

    /**
     * Starts dragging the row at list position (headers counted), touched at y. Header and footer
     * rows cannot be dragged.
     */
    public boolean startDrag(int position, float y) {
        if (!dragEnabled || dropListener == null || isDragging()) {
            return false;
        }
        int firstItem = getHeaderViewsCount();
        int lastItem = getCount() - getFooterViewsCount() - 1;
        if (position < firstItem || position > lastItem) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        dragPosition = position;
        dragView = row;
        dragStartY = y;
        if (floatViewManager != null) {
            floatViewManager.onLiftRow(row);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationY(ev.getY() - dragStartY);
                break;
            case MotionEvent.ACTION_UP:
                drop(ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void drop(float y) {
        int from = dragPosition;
        dragView.setTranslationY(0);
        int to = pointToPosition(getWidth() / 2, (int) y);
        if (to == INVALID_POSITION) {
            to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        int firstItem = getHeaderViewsCount();
        int lastItem = getCount() - getFooterViewsCount() - 1;
        to = Math.max(firstItem, Math.min(lastItem, to));
        cancelDrag();
        if (dropListener != null && from != to) {
            dropListener.drop(from - firstItem, to - firstItem);
        }
    }

    private void cancelDrag() {
        if (dragView != null) {
            dragView.setTranslationY(0);
            if (floatViewManager != null) {
                floatViewManager.onDropRow(dragView);
            }
        }
        dragView = null;
        dragPosition = -1;
    }
}

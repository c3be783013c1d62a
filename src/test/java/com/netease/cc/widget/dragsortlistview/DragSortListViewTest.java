/*
 * Drives a DragSortListView through a synthetic long press and drag, and checks that the drop
 * listener receives the row's start and end positions. Each row is fixed at 50px, so the touch y
 * values map to rows: y=25 lies in row 0 and y=125 in row 2. The DragSortController both supplies
 * the float view and receives the raw touches.
 */
package com.netease.cc.widget.dragsortlistview;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

    /**
     * Every event carries the same downTime, so the list sees one gesture; x is fixed at 50,
     * inside the 300px-wide list, and the event goes back to the pool after dispatch.
     */
    private static void touch(View view, long downTime, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void longPressThenDragMovesARow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DragSortListView list = new DragSortListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[]{"A", "B", "C", "D"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                // A width of -1 is MATCH_PARENT; the fixed 50px height keeps the y-to-row mapping
                // exact.
                row.setLayoutParams(new AbsListView.LayoutParams(-1, 50));
                row.setText(getItem(position));
                return row;
            }
        });
        // An array lets the lambda write the result; -1 in both slots means no drop was reported.
        final int[] moved = new int[]{-1, -1};
        list.setDropListener((from, to) -> {
            moved[0] = from;
            moved[1] = to;
        });
        DragSortController controller = new DragSortController(list);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, 25);
        // Advancing one second of looper time passes the long-press delay, so the drag has started
        // before the move events arrive.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The moves to y=80 and y=125 carry the floating row past row 1 into row 2, so the up at
        // 125 is expected to report from=0, to=2.
        touch(list, down, MotionEvent.ACTION_MOVE, 80);
        touch(list, down, MotionEvent.ACTION_MOVE, 125);
        touch(list, down, MotionEvent.ACTION_UP, 125);

        assertArrayEquals(new int[]{0, 2}, moved);
    }
}

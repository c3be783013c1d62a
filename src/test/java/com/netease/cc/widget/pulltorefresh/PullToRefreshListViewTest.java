/*
 * Pulls a three-row PullToRefreshListView down from its top with synthetic touches, then checks
 * the refresh callbacks and the view's state. With Mode.BOTH both directions are enabled, so a
 * pull-up count of zero shows that the gesture itself chose the direction. While refreshing, the
 * header is scrolled into view (scrollY < 0); onRefreshComplete returns the view to rest.
 */
package com.netease.cc.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * Each event gets its own down time equal to its event time, and x is fixed at 50 inside the
     * 300px width.
     */
    private static void touch(PullToRefreshListView view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingPastTheTopRefreshesUntilComplete() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"一", "二", "三"}));
        final int[] pulls = new int[2];
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pulls[0]++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pulls[1]++;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, 800));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();

        touch(list, MotionEvent.ACTION_DOWN, 100);
        // The finger goes from y=100 to 140, 300 and then 500, a 400px drag while the list is at
        // its top, so it counts as a pull-down rather than a scroll.
        touch(list, MotionEvent.ACTION_MOVE, 140);
        touch(list, MotionEvent.ACTION_MOVE, 300);
        touch(list, MotionEvent.ACTION_MOVE, 500);
        touch(list, MotionEvent.ACTION_UP, 500);

        assertEquals(1, pulls[0]);
        assertEquals(0, pulls[1]);
        assertTrue(list.isRefreshing());
        // A negative scrollY means the content is shifted down, leaving the refreshing header on
        // screen.
        assertTrue(list.getScrollY() < 0);

        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
        // scrollY is back at 0 right after onRefreshComplete, with no looper idling in between.
        assertEquals(0, list.getScrollY());
    }
}

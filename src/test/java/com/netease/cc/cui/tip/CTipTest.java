/*
 * Checks two popup tips tied to an anchor view in an activity. The text tip must show its text,
 * sit below the anchor plus its vertical offset, and close by itself after its duration. The
 * custom tip must inflate a given layout, pass the inflated view to its listener, and close on
 * dismiss.
 */
package com.netease.cc.cui.tip;

import static com.netease.ccrecordlive.BackendTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CTipTest {

    @Test
    public void showsBelowItsAnchorAndClosesAfterItsDuration() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        // The anchor is 100 by 40 px and placed 200 px down and 50 px across, so its position in
        // the window is not zero.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 40);
        params.topMargin = 200;
        params.leftMargin = 50;
        root.addView(anchor, params);
        activity.setContentView(root);
        // Lays out the content so the anchor has a real position before the tip reads it.
        ShadowLooper.idleMainLooper();

        CTip tip = new CTip.TipBuilder().setText("隐身用户")
                .setAnchor(anchor)
                .setShowArrow(true)
                .setCancelOnTouchOutside(true)
                .setDuration(3000L)
                .setOffsetY(8)
                .build();
        tip.show();
        ShadowLooper.idleMainLooper();

        assertTrue(tip.isShowing());
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // The tip's popup is the most recently added window view, so it is the last entry.
        View popup = windows.getViews().get(windows.getViews().size() - 1);
        // Looks for a view carrying the tip text inside the popup.
        assertNotNull(withText(popup, "隐身用户"));
        int[] anchorOnScreen = new int[2];
        anchor.getLocationInWindow(anchorOnScreen);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popup.getLayoutParams();
        // Expected y is the anchor's top in the window, plus its height of 40, plus the offset of
        // 8: that is, the anchor's bottom edge moved down 8 px.
        assertEquals(anchorOnScreen[1] + anchor.getHeight() + 8, lp.y);

        // 3100 ms passes the 3000 ms duration.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertFalse(tip.isShowing());
    }

    @Test
    public void customTipInflatesItsLayoutAndHandsItOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 40));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        final View[] inflated = new View[1];
        CCustomTip.CustomTipBuilder builder = new CCustomTip.CustomTipBuilder().setAnchor(anchor).setAbove(true);
        // The alert dialog layout is reused here only to have a known view, message, to look for.
        builder.setLayoutId(com.netease.cc.cui.R.layout.c_dialog_alert);
        // The listener receives the tip and its inflated view.
        builder.setListener((tip, view) -> inflated[0] = view);

        CCustomTip tip = builder.build();
        tip.show();

        assertTrue(tip.isShowing());
        assertNotNull(inflated[0].findViewById(com.netease.cc.cui.R.id.message));
        tip.dismiss();
        assertFalse(tip.isShowing());
    }
}

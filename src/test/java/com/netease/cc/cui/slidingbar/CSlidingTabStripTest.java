/*
 * Checks that a tab strip fed by a title adapter builds one tab per title inside its inner strip.
 * Clicking a tab must report its position and title to the click listener and make that tab the
 * current one.
 */
package com.netease.cc.cui.slidingbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.netease.cc.cui.R;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CSlidingTabStripTest {

    @Test
    public void clickingATabSelectsItAndReportsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CSlidingTabStrip strip = new CSlidingTabStrip(activity);
        // Attaches the strip to the activity so that it is laid out.
        activity.setContentView(strip);
        final String[] titles = {"推荐", "热门", "最新"};
        final Object[] clicked = new Object[2];
        // Only position and title are kept; the view and data arguments are ignored.
        strip.setOnTabClickListener((view, position, title, data) -> {
            clicked[0] = position;
            clicked[1] = title;
        });
        strip.setTabDataAdapter(new TabTitleAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @NotNull
            @Override
            public String getPageTitle(int position) {
                return titles[position];
            }
        });
        // Lets posted main-thread work run before the tabs are looked up.
        ShadowLooper.idleMainLooper();

        CInnerSlidingTabStrip inner = strip.findViewById(R.id.baseSlidingTabStrip);
        // Index 2 is the third title.
        View third = inner.getTabView(2);
        assertEquals("最新", ((CTitleTab) third).getText().toString());
        third.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, clicked[0]);
        assertEquals("最新", clicked[1]);
        assertEquals(2, strip.getCurrentPosition());
    }
}

/*
 * Tests CommonSlidingTabStrip against a three-page ViewPager and against a built attribute set.
 * The first test checks that the strip makes one tab per page title, that clicking a tab moves the
 * pager, and the default colours used when no attributes are given. The second test checks that
 * values supplied as attributes come back from the strip's getters.
 */
package com.netease.cc.widget.slidingtab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.netease.ccrecordlive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonSlidingTabStripTest {

    /**
     * TITLES supplies both the page count and the page titles, so the strip is expected to hold
     * exactly three tabs.
     */
    private static final String[] TITLES = {"全部", "手游", "端游"};

    @Test
    public void tabsFollowThePagerAndMoveIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the view itself, which instantiateItem adds to the container
                // and returns; destroyItem removes the same view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        CommonSlidingTabStrip strip = new CommonSlidingTabStrip(activity, null);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(strip, new LinearLayout.LayoutParams(-1, 120));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 400));
        activity.setContentView(root);
        // The pager is attached after both views are in the content view; the looper idle that
        // follows lets layout and tab creation run before the tabs are read.
        strip.setViewPager(pager);
        ShadowLooper.idleMainLooper();

        // The strip's first child is the row of tabs, one child per title.
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // Clicking the third tab should set the pager's current item to index 2.
        tabs.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        // With a null attribute set the strip keeps its defaults: an opaque grey indicator, and an
        // underline and divider in black with 0x1A alpha.
        assertEquals(0xFF666666, strip.getIndicatorColor());
        assertEquals(0x1A000000, strip.getUnderlineColor());
        assertEquals(0x1A000000, strip.getDividerColor());
    }

    @Test
    public void attributesAreReadByTheirPositions() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CommonSlidingTabStrip strip = new CommonSlidingTabStrip(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cst_indicatorHeight, "5px")
                .addAttribute(R.attr.cst_indicatorColor, "#FF00FF00")
                .addAttribute(R.attr.cst_textSize, "20")
                .addAttribute(R.attr.cst_tabChoseTextSize, "22")
                .addAttribute(R.attr.cst_underlineHeight, "3px")
                .build());

        assertEquals(5, strip.getIndicatorHeight());
        assertEquals(0xFF00FF00, strip.getIndicatorColor());
        assertEquals(20, strip.getTextSize());
        assertEquals(22, strip.getTabChoseTextSizeInSP());
        assertEquals(3, strip.getUnderlineHeight());
    }
}

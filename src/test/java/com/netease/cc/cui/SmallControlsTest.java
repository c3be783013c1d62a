/*
 * Checks three small widgets inside a plain activity. The divider must measure as a line across
 * the parent's width and reject an unknown orientation. The image button must wrap its drawable in
 * a state list that dims it while pressed. The pager must refuse touches when swiping is switched
 * off.
 */
package com.netease.cc.cui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.netease.cc.cui.slidingbar.CViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallControlsTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * A single down event at (10, 10) with no meta state.
     */
    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    @Test
    public void dividerIsALineAcrossItsParent() {
        // Attributes are passed as strings, as in XML: orientation 1 and a 2 px line width.
        CDivider divider = new CDivider(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cDividerOrientation, "1")
                .addAttribute(R.attr.cDivideLineWidth, "2px")
                .build());
        // The exact specs are 300 by 40. The horizontal line takes the full width, but only its 2
        // px thickness as height.
        divider.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        assertEquals(300, divider.getMeasuredWidth());
        assertEquals(2, divider.getMeasuredHeight());
        // With no colour attribute, the background is the library's divider colour.
        assertEquals(activity.getResources().getColor(R.color.c_divider, null),
                ((ColorDrawable) divider.getBackground()).getColor());

        try {
            new CDivider(activity, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.cDividerOrientation, "3").build());
            throw new AssertionError("orientation 3 accepted");
        } catch (IllegalArgumentException expected) {
            // only 1 (horizontal) and 2 (vertical) exist
        }
    }

    @Test
    public void imageButtonDimsItsImageWhilePressed() {
        CImageButton button = new CImageButton(activity);
        button.setImageDrawable(new ColorDrawable(0xFF0093FB));
        button.setClickable(true);
        button.onTouchEvent(down());

        assertTrue(button.getDrawable() instanceof StateListDrawable);
        StateListDrawable states = (StateListDrawable) button.getDrawable();
        states.setState(new int[]{android.R.attr.state_pressed});
        // 0x7F is about half opacity. The delta of 1 allows for rounding.
        assertEquals(0x7F, states.getCurrent().getAlpha(), 1.0);
        states.setState(new int[0]);
        // In the normal state the image stays fully opaque.
        assertEquals(0xFF, states.getCurrent().getAlpha());
    }

    @Test
    public void pagerIgnoresSwipesWhenSwitchedOff() {
        CViewPager pager = new CViewPager(activity, null);
        pager.setSwipeEnabled(false);
        // Both the intercept and touch methods must return false, so the pager consumes nothing.
        assertFalse(pager.onInterceptTouchEvent(down()));
        assertFalse(pager.onTouchEvent(down()));
    }
}

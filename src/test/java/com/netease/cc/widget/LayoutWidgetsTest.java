/*
 * Measures MaxHeightScrollView holding a child taller than its limit, and draws CornerClipTextView
 * into a bitmap. It checks that the scroll view's height is capped, and that the text view's
 * corners come out transparent while its middle keeps the red background.
 */
package com.netease.cc.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.cc.widget.cornerclip.CornerClipTextView;
import com.netease.ccrecordlive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes draw write real pixels into the bitmap, which the corner check then
 * reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutWidgetsTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets an activity of its own.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void scrollViewStopsAtItsMaxHeight() {
        MaxHeightScrollView scroll = new MaxHeightScrollView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxHeight, "100px").build());
        View tall = new View(activity);
        tall.setMinimumHeight(500);
        scroll.addView(tall, new FrameLayout.LayoutParams(200, 500));
        // The parent allows up to 1000 px and the child asks for 500, but the 100px maxHeight
        // wins.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(100, scroll.getMeasuredHeight());
    }

    @Test
    public void textViewCornersAreClipped() {
        CornerClipTextView text = new CornerClipTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ctv_all_corner, "20px").build());
        text.setBackgroundColor(Color.RED);
        text.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 100, 60);
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));

        // Pixel (1,1) lies in the top-left corner outside the 20 px radius arc, so it must be
        // fully transparent, while the center pixel (50,30) keeps the red.
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
        assertEquals(Color.RED, bitmap.getPixel(50, 30));
    }
}

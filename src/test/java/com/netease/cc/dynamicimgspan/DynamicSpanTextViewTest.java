/*
 * Checks that an image span wrapping an InvalidatableDrawable makes its DynamicSpanTextView redraw
 * when the drawable invalidates itself, and that the view's visibility is passed down to the
 * drawable. A small subclass counts invalidate() calls, and the test compares the count before and
 * after the drawable's invalidateSelf().
 */
package com.netease.cc.dynamicimgspan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.dynamicimgspan.drawable.InvalidatableDrawable;
import com.netease.cc.dynamicimgspan.span.BottomAlignedImageSpan;
import com.netease.cc.dynamicimgspan.view.DynamicSpanTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DynamicSpanTextViewTest {

    /**
     * Counts every invalidate() call. The count only grows, so the test compares it against a
     * snapshot instead of an absolute value.
     */
    static class CountingTextView extends DynamicSpanTextView {
        int invalidations;

        CountingTextView(Context context) {
            super(context, null);
        }

        @Override
        public void invalidate() {
            invalidations++;
            super.invalidate();
        }
    }

    @Test
    public void animatedSpansRedrawTheTextAndPauseWhileHidden() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CountingTextView text = new CountingTextView(activity);
        activity.setContentView(text);
        ColorDrawable frames = new ColorDrawable(0xFFFFCC00);
        frames.setBounds(0, 0, 20, 20);
        SpannableStringBuilder message = new SpannableStringBuilder("[财富] 主播");
        message.setSpan(new BottomAlignedImageSpan(new InvalidatableDrawable(frames), 5), 0, 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(message, TextView.BufferType.SPANNABLE);
        // Drains queued main-looper tasks so any invalidations they cause land before the baseline
        // count is read.
        ShadowLooper.idleMainLooper();

        int before = text.invalidations;
        // Only the inner ColorDrawable is invalidated, so a rising count shows the callback
        // travels through the wrapper and the span up to the view.
        frames.invalidateSelf();
        assertTrue(text.invalidations > before);

        // Visibility is checked on the inner drawable, so GONE and VISIBLE must each reach it
        // through the view, the span and the wrapper.
        text.setVisibility(View.GONE);
        assertFalse(frames.isVisible());
        text.setVisibility(View.VISIBLE);
        assertTrue(frames.isVisible());
    }
}

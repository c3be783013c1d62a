/*
 * Wraps a content view in LiveStateLayout and steps through the loading, error and content states,
 * checking which views are shown after each one. The state views sit in a container that becomes
 * the parent's second child, with the error view as the container's second child. The loading view
 * is a CCSVGAImageView that must hold an SVGADrawable while shown and must stop animating on
 * error. The main looper is idled after each change of state.
 */
package com.netease.cc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.cc.widget.svgaimageview.CCSVGAImageView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.opensource.svgaplayer.SVGADrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class LiveStateLayoutTest {

    @Test
    public void switchesBetweenLoadingErrorAndContent() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        View content = new View(activity);
        parent.addView(content);
        activity.setContentView(parent);
        // The layout is given only the content view, yet the state container must end up in the
        // content view's parent, next to it.
        LiveStateLayout state = new LiveStateLayout(content);
        final int[] retries = new int[1];
        state.setErrorMessage("加载失败");
        state.setClickListener(v -> retries[0]++);

        state.showLoading();
        ShadowLooper.idleMainLooper();
        // Index 1 is the container that was added after the content view at index 0.
        ViewGroup container = (ViewGroup) parent.getChildAt(1);
        CCSVGAImageView loading = container.findViewById(R.id.live_state_text_loading);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, ((View) loading.getParent()).getVisibility());
        assertTrue(loading.getDrawable() instanceof SVGADrawable);

        state.showError();
        ShadowLooper.idleMainLooper();
        assertTrue(state.isErrorShown());
        assertFalse(loading.isAnimating());
        View errorView = container.getChildAt(1);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("加载失败", ((TextView) errorView.findViewById(R.id.live_state_text)).getText().toString());
        // Clicking anywhere on the error view must run the listener passed to setClickListener.
        errorView.performClick();
        assertEquals(1, retries[0]);

        state.showContent();
        ShadowLooper.idleMainLooper();
        assertTrue(state.isContentShown());
        assertEquals(View.VISIBLE, content.getVisibility());
        // Showing the content hides the whole state container, not just the loading and error
        // views inside it.
        assertEquals(View.GONE, container.getVisibility());
    }
}

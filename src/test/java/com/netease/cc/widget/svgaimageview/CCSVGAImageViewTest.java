/*
 * Builds a CCSVGAImageView from attributes naming an asset and a loop count, then starts it. The
 * test checks that the drawable is an SVGADrawable with a 12-frame item and that its frame moves
 * on as main-looper time passes. After stopping, it checks that stepToFrameIndex puts the drawable
 * on the given frame.
 */
package com.netease.cc.widget.svgaimageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.opensource.svgaplayer.SVGADrawable;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class CCSVGAImageViewTest {

    @Test
    public void playsTheAssetNamedInItsAttributesFrameByFrame() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CCSVGAImageView view = new CCSVGAImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.svga_assetsName, "live_state_loading.svga")
                .addAttribute(R.attr.svga_loops, "0")
                .build());
        activity.setContentView(view);

        // The drawable is checked with no looper idling, so the asset has to be loaded and set by
        // the time this call returns.
        view.startSvgaAnimation();
        assertTrue(view.getDrawable() instanceof SVGADrawable);
        SVGADrawable drawable = (SVGADrawable) view.getDrawable();
        assertEquals(12, drawable.getVideoItem().getFrames());
        assertTrue(view.isAnimating());
        int first = drawable.getCurrentFrame();
        // Advancing 250 ms of looper time must move the current frame away from the first one
        // read.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertNotEquals(first, drawable.getCurrentFrame());

        view.stopSvgaAnimation();
        assertFalse(view.isAnimating());
        // After the stop, the frame set here is read back unchanged.
        view.stepToFrameIndex(5);
        assertEquals(5, drawable.getCurrentFrame());
    }
}

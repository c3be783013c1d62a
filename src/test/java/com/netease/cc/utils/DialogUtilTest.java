/*
 * Checks that DialogUtil.createDialog positions its dialog window by the activity's requested
 * orientation: bottom gravity for portrait, and right plus bottom gravity for landscape. Before
 * building each dialog, the test also asserts the DeviceUtils.isNetwork3G result for that
 * orientation, which is false for portrait and true for landscape.
 */
package com.netease.cc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void portraitScreensGetABottomSheetAndLandscapeOnesARightPanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertFalse(DeviceUtils.isNetwork3G(DeviceUtils.getRequestedOrientation(activity)));
        Dialog sheet = DialogUtil.createDialog(activity, activity.getRequestedOrientation(), false);
        assertEquals(Gravity.BOTTOM, sheet.getWindow().getAttributes().gravity);

        // The sensor-driven landscape value, and not only the fixed landscape constant, is
        // expected to give true and a right-side panel.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        assertTrue(DeviceUtils.isNetwork3G(DeviceUtils.getRequestedOrientation(activity)));
        Dialog panel = DialogUtil.createDialog(activity, activity.getRequestedOrientation(), false);
        // The gravity is compared as the combined flags, so a dialog set to RIGHT alone or BOTTOM
        // alone fails.
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, panel.getWindow().getAttributes().gravity);
    }
}

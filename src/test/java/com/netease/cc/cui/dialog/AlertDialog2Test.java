/*
 * Checks an alert dialog made by its builder. Titles, messages and button texts land in their
 * views, and buttons without text are hidden. A plain click listener runs and the dialog then
 * closes, while a click handler that returns true keeps the dialog open.
 */
package com.netease.cc.cui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.cui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertDialog2Test {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void buttonsDeliverTheirClickAndClose() {
        // Click counts: index 0 for the positive button, index 1 for the negative one.
        final int[] clicks = new int[2];
        AlertDialog2 dialog = new AlertDialog2.Builder(activity)
                .setTitle("标题")
                .setMessage("内容")
                .setPositiveText("确定")
                .setOnPositiveClickListener((d, action) -> clicks[0]++)
                .setNegativeText("取消")
                .setOnNegativeClickListener((d, action) -> clicks[1]++)
                .setCancelable(false)
                .create();
        dialog.show();

        assertEquals("标题", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        TextView negative = dialog.findViewById(R.id.actionNegative);
        assertEquals("取消", negative.getText().toString());
        // No neutral text was set, so that button is GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.actionNeutral).getVisibility());

        dialog.findViewById(R.id.actionPositive).performClick();
        // Runs posted main-thread work so the dismissal has finished before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks[0]);
        assertEquals(0, clicks[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nullTitleIsHiddenAndHandlerMayKeepTheDialogOpen() {
        final int[] clicks = new int[1];
        AlertDialog2 dialog = new AlertDialog2.Builder(activity)
                .setTitle(null)
                .setMessage("内容")
                .setPositiveText("确定")
                .setPositiveClickHandler((d, action) -> {
                    clicks[0]++;
                    return true;
                })
                .setNeutralText("稍后")
                .create();
        dialog.show();

        // A null title hides the title view instead of showing empty text.
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.actionNegative).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.actionNeutral).getVisibility());
        dialog.findViewById(R.id.actionPositive).performClick();
        // The click is counted synchronously, so no looper idle is needed here.
        assertEquals(1, clicks[0]);
        assertTrue(dialog.isShowing());
    }
}

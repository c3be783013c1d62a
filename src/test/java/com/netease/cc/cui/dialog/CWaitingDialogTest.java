/*
 * Checks a waiting dialog built over a fragment activity. In the first test it shows its message
 * with a fade animation and closes itself after the set delay. In the second it closes along with
 * its host activity and stays closed if shown after the host is destroyed.
 */
package com.netease.cc.cui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.cc.cui.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CWaitingDialogTest {

    @Test
    public void showsMessageAndClosesItselfAfterTheDelay() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        CWaitingDialog dialog = new CWaitingDialog.Builder(activity)
                .setMessage("正在提交")
                .setAutoDismissDelay(3000)
                .build();
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("正在提交", ((TextView) dialog.findViewById(R.id.waitingMessage)).getText().toString());
        assertEquals(R.style.CFadeInOut, dialog.getWindow().getAttributes().windowAnimations);
        // Advances the main-thread clock 2900 ms, short of the 3000 ms delay. The next 200 ms
        // brings the total to 3100 ms, past the delay.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void followsTheHostLifecycle() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Built with defaults: no message and no auto-dismiss delay.
        CWaitingDialog dialog = new CWaitingDialog.Builder(controller.get()).build();
        dialog.show();
        assertTrue(dialog.isShowing());

        // Walks the host through the end of its lifecycle.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        // A show after the host is destroyed does nothing.
        dialog.show();
        assertFalse(dialog.isShowing());
    }
}

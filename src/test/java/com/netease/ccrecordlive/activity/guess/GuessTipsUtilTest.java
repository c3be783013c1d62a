/*
 * Checks GuessTipsUtil.showGuessTips: it must show a dialog on AppContext's current activity with
 * the given text, and the dialog's confirm button must dismiss it.
 */
package com.netease.ccrecordlive.activity.guess;

import static com.netease.ccrecordlive.BackendTestSupport.withText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.netease.ccrecordlive.application.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuessTipsUtilTest {

    @Test
    public void tipShowsOnTheCurrentScreenAndItsButtonClosesIt() {
        // showGuessTips draws on AppContext's current activity, so a fully set-up one is installed
        // first.
        AppContext.getInstance().currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        GuessTipsUtil.showGuessTips("竞猜已结束");
        // The dialog becomes visible only after the main looper runs, so the looper is idled
        // before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(withText(root, "竞猜已结束"));
        // The confirm button is found by its label, not its id, in the dialog's decor view.
        withText(root, "我知道了").performClick();
        assertFalse(dialog.isShowing());
    }
}

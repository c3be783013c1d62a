/*
 * Shows a BaseDialogFragment subclass of dialog type 0 in a FragmentActivity. It checks that the
 * title and cancel views are hidden, that the content text set on the dialog appears, and that a
 * click on confirm calls the listener once.
 */
package com.netease.cc.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.ccrecordlive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    public static class MessageDialog extends BaseDialogFragment {
        @Override
        public int getDialogType() {
            return 0;
        }
    }

    @Test
    public void typeZeroShowsOnlyTheMessageAndConfirm() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MessageDialog dialog = new MessageDialog();
        dialog.show(activity.getSupportFragmentManager(), "message");
        // show commits its fragment transaction asynchronously, so the main looper is idled before
        // getView and the setters below are used.
        ShadowLooper.idleMainLooper();
        final int[] confirmed = new int[1];
        dialog.setContentText("确认关闭粉丝徽章？");
        // The content and the listener are both set after the view exists, and the asserts check
        // that they reach the already-inflated views.
        dialog.setConfirmListener(v -> confirmed[0]++);

        View root = dialog.getView();
        assertEquals(View.GONE, root.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals("确认关闭粉丝徽章？", ((TextView) root.findViewById(R.id.tv_content)).getText().toString());
        root.findViewById(R.id.tv_confirm).performClick();
        assertEquals(1, confirmed[0]);
    }
}

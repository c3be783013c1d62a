/*
 * Shows the share-channel dialog on a FragmentActivity with the default channel list, clicks the
 * fourth cell of the first grid page, and checks three outcomes: the listener received WEIXIN, the
 * static selectedChannel holds it, and the dialog has been removed. The main looper is idled after
 * showing and again after clicking, because the fragment transactions run on it.
 */
package com.netease.cc.share.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.netease.cc.share.Channel;
import com.netease.cc.share.model.ShareChannel;
import com.netease.ccrecordlive.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareChannelDialogFragmentTest {

    @Test
    public void pickingAChannelReportsItAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Channel> picked = new ArrayList<>();
        ShareChannelDialogFragment dialog = new ShareChannelDialogFragment();
        dialog.showShareDialog(activity, activity.getSupportFragmentManager(), picked::add, ShareChannel.getDefaultChannelList());
        shadowOf(Looper.getMainLooper()).idle();

        // Portrait: the eight channels fill one grid page.
        ViewPager pager = dialog.getView().findViewById(R.id.p_vp);
        GridView page = (GridView) pager.getChildAt(0);
        assertEquals(8, page.getAdapter().getCount());
        // Position 3 is the fourth channel of the default list, which the assertions below expect
        // to be WEIXIN.
        page.performItemClick(page.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[WEIXIN]", picked.toString());
        assertEquals(Channel.WEIXIN, ShareChannelDialogFragment.selectedChannel);
        // isAdded being false means the click dismissed the dialog.
        assertFalse(dialog.isAdded());
    }
}

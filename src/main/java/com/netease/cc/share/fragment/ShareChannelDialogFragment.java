/*
 * DialogFragment that lets the user pick a share channel. A DeviceUtils check on the activity's
 * requested orientation chooses between a two-column RecyclerView and a ViewPager of eight-item
 * grids with dot indicators. showShareDialog must be called first: it stores the listener and
 * channels, shows the dialog only while the activity is alive, and records lastShowTime. Tapping a
 * channel with a non-zero icon stores it in the static selectedChannel, notifies the listener and
 * dismisses. Tapping the background also dismisses. onDismiss drops the listener.
 */
package com.netease.cc.share.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.share.Channel;
import com.netease.cc.share.adapter.LandscapeShareAdapter;
import com.netease.cc.share.adapter.ShareGridAdapter;
import com.netease.cc.share.adapter.SharePageAdapter;
import com.netease.cc.share.model.ShareChannel;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DialogUtil;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.annotation.NotNullable;

public class ShareChannelDialogFragment extends DialogFragment {

    /**
     * Static, so it is shared by every instance; showShareDialog updates it even when the dialog
     * is not actually shown.
     */
    public static long lastShowTime = 0;

    private List<ShareChannel> channels = new ArrayList<>();
    /**
     * Static, so the last picked channel outlives this dialog; nothing in this class resets it.
     */
    public static Channel selectedChannel = null;
    private ShareChannelListener listener;
    /**
     * When true, onCreateView replaces the channels with ShareChannel.getDefaultChannelList() once
     * and then resets the flag.
     */
    private boolean needReload = false;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private LinearLayout pointLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The decor view only supplies layout params; attachToRoot false leaves the view for the
        // dialog to host.
        View rootView = inflater.inflate(R.layout.fragment_share_dialog, (ViewGroup) getActivity().getWindow().getDecorView(), false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.l_recycle_view);
        viewPager = (ViewPager) rootView.findViewById(R.id.p_vp);
        pointLayout = (LinearLayout) rootView.findViewById(R.id.layout_point);
        View shareLayout = rootView.findViewById(R.id.layout_share);
        //added for background click
        rootView.findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ShareChannelDialogFragment.this.dismiss();
                BehaviorLog.logClick("com/netease/cc/share/fragment/ShareChannelDialogFragment","onClick","70",v);
            }
        });
        if (needReload) {
            channels = ShareChannel.getDefaultChannelList();
            needReload = false;
        }

        // The same result controls both which views are visible and which adapter is built, so
        // only one of the two containers is ever filled.
        boolean isNetwork3G = DeviceUtils.isNetwork3G(DeviceUtils.getRequestedOrientation(getActivity()));

        applyLayoutMode(isNetwork3G);
        if (isNetwork3G) {
            // 横屏
            shareLayout.setBackgroundColor(AppResHelper.getColor(R.color.mask_30_per));
            setupGridView();
        } else {
            // 竖屏
            setupPagerView();
        }

        DialogUtils.setupDialog(this.getDialog(), false);
        return rootView;
    }

    /**
     * True shows the RecyclerView and hides the pager and dot row; false does the reverse.
     */
    private void applyLayoutMode(boolean isPortrait) {
        recyclerView.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        pointLayout.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
    }

    private void setupGridView() {
        // Two-column grid over the same channels list that showShareDialog stored.
        recyclerView.setLayoutManager(new GridLayoutManager(AppContext.getInstance(), 2));
        final LandscapeShareAdapter adapter = new LandscapeShareAdapter(channels);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new LandscapeShareAdapter.LandscapeItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores clicks that arrive after the fragment has detached.
                if(getActivity() == null) return;
                ShareChannel item = (ShareChannel) adapter.getItem(position);
                if (item.iconRes == 0) {
                    return;
                }
                // The static selection is set before the listener runs, so the listener can
                // already read it.
                selectedChannel = item.channel;
                if (listener != null) {
                    listener.onChannelSelected(item.channel);
                }
                // dismiss leads to onDismiss, which nulls the listener, so the callback must come
                // before this call.
                dismiss();
            }
        });
    }

    private void setupPagerView() {
        final List<View> pages = createPages();
        viewPager.setAdapter(new SharePageAdapter(pages));
        final int count = pages.size();
        // With zero or one page, no dots are added and no page listener is registered.
        if (count < 2) {
            return;
        }

        // Dot i stands for page i; the first dot starts focused because the pager opens on page 0.
        final ImageView points[] = new ImageView[count];
        for (int i = 0; i < count; i++) {
            points[i] = new ImageView(AppContext.getInstance());
            if (i == 0) {
                points[i].setImageResource(R.drawable.page_focuese);
            } else {
                points[i].setImageResource(R.drawable.page_unfocused);
            }
            // Padding values are raw pixels.
            points[i].setPadding(8, 8, 8, 18);
            pointLayout.addView(points[i]);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Redraws every dot so that only the one for the selected page is focused.
                for (int i = 0; i < count; i++) {
                    if (i == arg0) {
                        points[i].setImageResource(R.drawable.page_focuese);
                    } else {
                        points[i].setImageResource(R.drawable.page_unfocused);
                    }
                }
                BehaviorLog.logPageSelected("com/netease/cc/share/fragment/ShareChannelDialogFragment$3","onPageSelected","151",this,arg0);
            }
        });
    }





    // Splits the channels into grid pages of countPerPage items each.
    private List<View> createPages() {
        List<View> pages = new ArrayList<>();

        final int countPerPage = 8;
        // Ceiling division: 17 channels give (17+7)/8 = 3 pages, and an empty list gives 0 pages
        // and an empty pager.
        int pageCount = (channels.size() + countPerPage - 1) / countPerPage;

        for (int i = 0; i < pageCount; i++) {
            // Clamps the page end to the list size; for 17 channels, page 2 gives end 24, which is
            // clamped to 17.
            int end = (i + 1) * countPerPage;
            if (end >= channels.size()) {
                end = channels.size();
            }
            // Makes end inclusive: page 0 covers indices 0..7, and page 2 covers only index 16.
            end -= 1;
            List<ShareChannel> pageChannels = new ArrayList<>();
            for (int j = i * countPerPage; j <= end; j++) {
                pageChannels.add(channels.get(j));
            }

            GridView pageView = (GridView) View.inflate(AppContext.getInstance(), R.layout.page_share_layout, null);
            // Each page has its own adapter, so the click position is local to the page and is
            // resolved through that page's adapter, not the full channels list.
            final ShareGridAdapter adapter = new ShareGridAdapter(getActivity(), pageChannels);
            pageView.setAdapter(adapter);
            pageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(getActivity() == null) return;
                    ShareChannel item = (ShareChannel) adapter.getItem(position);
                    // Same placeholder rule and order of steps as the RecyclerView click handler:
                    // blank cells do nothing, and the selection is stored and reported before
                    // dismissing.
                    if (item.iconRes == 0) {
                        return;
                    }
                    selectedChannel = item.channel;
                    if (listener != null) {
                        listener.onChannelSelected(item.channel);
                    }
                    dismiss();
                }
            });
            pages.add(pageView);
        }
        return pages;
    }

    @NotNullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // When the check is true, a plain Dialog with the dimmed-background style is used;
        // otherwise DialogUtil builds one from the requested orientation and the status-bar flag.
        boolean isNetwork2G = DeviceUtils.isNetwork2G(DeviceUtils.getRequestedOrientation(getActivity()));
        if (isNetwork2G) {
            return new Dialog(getActivity(), R.style.ShareDialogWithBgDim);
        }
        boolean isNotchScreen = DeviceUtils.hasStatusBar(getActivity());
        return DialogUtil.createDialog(getActivity(), this.getOrientation(), isNotchScreen);
    }


    /**
     * Returns -1 when the fragment has no activity.
     */
    protected int getOrientation() {
        if (this.getActivity() != null) {
            return this.getActivity().getRequestedOrientation();
        }
        return -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A tap outside the dialog window also closes it.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        // Without a window there is nothing to size, so the layout step is skipped.
        if (window == null) {
            return;
        }
        boolean isNetwork2G = DeviceUtils.isNetwork2G(DeviceUtils.getRequestedOrientation(getActivity()));
        if (isNetwork2G) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // -1 is MATCH_PARENT, so the window fills the screen and is anchored at the bottom.
            window.setLayout(-1, -1);
        } else {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            // In the other mode the window has a fixed width from resources and full height,
            // anchored bottom-right.
            int width = (int) AppResHelper.getDimension(R.dimen.with_land_dialog);
            window.setLayout(width, -1);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the listener means a dismissed dialog holds no reference to the caller and
        // sends it no further callbacks.
        listener = null;
    }


    public interface ShareChannelListener {
        void onChannelSelected(Channel channel);
    }

    /**
     * The caller's list is stored as is and given to the adapters; the returned value is the
     * lastShowTime just recorded.
     */
    public long showShareDialog(Activity activity, FragmentManager manager, ShareChannelListener listener, List<ShareChannel> channels) {

        this.listener = listener;
        this.channels = channels;

        // Showing is skipped for a destroyed or finishing activity, but the timestamp below is
        // still updated.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            FragmentDialogUtils.showDialog(manager, this);
        }
        lastShowTime = System.currentTimeMillis();
        return lastShowTime;
    }

}

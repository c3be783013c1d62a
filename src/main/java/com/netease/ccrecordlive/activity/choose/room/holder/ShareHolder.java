/*
 * Shows a grid of share channels and remembers which one the user picked. Selection changes come
 * back through onSelected and onDeselected, which pass them on to the given listener and track the
 * adapter position. saveSelection stores that position and restoreSelection toggles it back on.
 * shareSelected sends the app's share texts through the chosen channel.
 */
package com.netease.ccrecordlive.activity.choose.room.holder;

import android.view.View;
import android.widget.GridView;

import com.netease.cc.common.log.Log;
import com.netease.cc.share.Channel;
import com.netease.cc.share.ShareHelper;
import com.netease.cc.share.adapter.LiveShareAdapter;
import com.netease.cc.share.model.ShareChannel;
import com.netease.cc.share.model.ShareTexts;
import com.netease.cc.utils.ShareUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;

public class ShareHolder implements LiveShareAdapter.LiveShareListener {

    private LiveShareAdapter adapter;

    private LiveShareAdapter.LiveShareListener listener;

    /**
     * -1 means no channel is selected. It is also the stored value that restoreSelection skips.
     */
    private int selectedChannel = -1;

    public ShareHolder(View parent, LiveShareAdapter.LiveShareListener listener) {

        GridView grid = parent.findViewById(R.id.grid_view_share);
        adapter = new LiveShareAdapter(ShareChannel.buildChannelList(true), this);
        grid.setAdapter(adapter);
        grid.setVisibility(View.VISIBLE);
        this.listener = listener;
        ShareUtils.saveCoverPhoto();
    }

    public void shareSelected() {
        share(adapter.getSelectedChannel());
    }

    public boolean isNothingSelected() {
        return adapter == null || adapter.getSelectedChannel() == null;
    }

    private void share(Channel channel) {
        // With no channel selected, nothing is shared.
        if (channel == null) {
            return;
        }
        ShareHelper.getInstance().share(AppContext.getInstance().currentActivity, channel, ShareTexts.getShareUrl(), ShareTexts.getShareTitle(), ShareTexts.getShareContent(), ShareTexts.getShareLink());
    }

    public void saveSelection() {
        LiveSettingsStore.setParamConfigShare(selectedChannel);
    }

    public void restoreSelection() {
        int shareTo = LiveSettingsStore.getParamConfigShare();
        Log.debug("TAG_SHARE", "recoverShare = " + shareTo);
        if (shareTo == -1) return;
        adapter.toggleSelection(shareTo);
    }

    @Override
    public void onDeselected() {
        listener.onDeselected();
        selectedChannel = -1;
    }

    @Override
    public void onSelected() {
        // The outer listener hears about the change before selectedChannel is updated.
        listener.onSelected();
        selectedChannel = adapter.getSelectedPosition();
    }
}

/*
 * BaseAdapter that shows share channels and lets the user choose at most one of them. The chosen
 * position is kept in selectedPositions, and toggleSelection either replaces or clears it,
 * refreshes every row, then tells the LiveShareListener. getView enables the icon and attaches the
 * toggle tap handler only when ShareHelper reports the channel as installed. getSelectedChannel
 * and getSelectedPosition read the first stored entry and return null or -1 when nothing is
 * selected.
 */
package com.netease.cc.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.cc.common.viewholder.CommonViewHolder;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.share.Channel;
import com.netease.cc.share.ShareHelper;
import com.netease.cc.share.model.ShareChannel;
import com.netease.ccrecordlive.R;

import java.util.ArrayList;
import java.util.List;

public class LiveShareAdapter extends BaseAdapter {

    /**
     * Holds zero or one entry, because toggleSelection always clears the list before adding.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private List<ShareChannel> items;

    private LiveShareListener listener;

    public LiveShareAdapter(List<ShareChannel> items, LiveShareListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public Channel getSelectedChannel() {
        if (selectedPositions.size() > 0) {
            // Resolves the stored position back to its channel through the current items list.
            return items.get(selectedPositions.get(0)).channel;
        } else {
            return null;
        }
    }

    public int getSelectedPosition() {
        if (selectedPositions != null && selectedPositions.size() > 0) {
            return selectedPositions.get(0);
        } else {
            return -1;
        }
    }

    /**
     * Worked example: with [2] stored, toggleSelection(5) leaves [5] and calls onSelected, while
     * toggleSelection(2) leaves [] and calls onDeselected. Rows are redrawn before the listener
     * runs, so their selected states are already up to date.
     */
    public void toggleSelection(int position) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.clear();
            selectedPositions.add(position);
            notifyDataSetChanged();

            if (listener != null) {
                listener.onSelected();
            }
        } else {
            selectedPositions.clear();
            notifyDataSetChanged();

            if (listener != null) {
                listener.onDeselected();
            }
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    public ShareChannel getChannelItem(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getChannelItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShareChannel item = getChannelItem(position);
        Context context = parent.getContext();
        CommonViewHolder cvh = CommonViewHolder.get(context, convertView, null, R.layout.item_live_share);

        // The installed check decides both the icon's enabled state and whether it can be tapped.
        boolean installed = ShareHelper.isChannelInstalled(context, item.channel);
        cvh.getView(R.id.img_icon).setEnabled(installed);
        cvh.setImageResource(R.id.img_icon, item.iconRes);


        // Only the row whose position matches the stored selection is drawn as selected.
        cvh.getView(R.id.img_icon).setSelected(selectedPositions.contains(position));
        if (installed) {
            if (!selectedPositions.contains(item.channel)) {
                cvh.getView(R.id.img_icon).setEnabled(true);
                // The listener captures this row's final position, so a tap toggles exactly that
                // row.
                cvh.getView(R.id.img_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelection(position);
                        BehaviorLog.logClick("com/netease/cc/share/adapter/LiveShareAdapter","onClick","108",v);
                    }
                });
            }
        } else {
            // Clearing the listener keeps a reused view from holding an earlier row's tap handler.
            cvh.getView(R.id.img_icon).setEnabled(false);
            cvh.getView(R.id.img_icon).setOnClickListener(null);
        }

        return cvh.itemView;
    }

    /**
     * Exactly one of these callbacks is called after each toggleSelection call.
     */
    public interface LiveShareListener {
        void onSelected();

        void onDeselected();
    }
}

/*
 * Builds a flat scrolling list of channels from RoomDetailItem entries whose viewType picks one of
 * five row kinds: plain titles, recent channels, room titles, channel groups and channels inside a
 * group. Groups expand and collapse in place by inserting or removing their child rows right after
 * the group row. RecyclerView is told the exact range, so only those rows change instead of the
 * whole list rebinding. Taps on recent, room title, group and child rows all go through one
 * ChannelClickListener with an id, name and number. A group with no loaded children hands its
 * expand tap to GroupExpandListener instead. Expansion state lives on the ChannelGroupItem itself,
 * so it survives rebinding.
 */
package com.netease.ccrecordlive.activity.choose.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.cc.common.adapter.RecyclerListAdapter;
import com.netease.cc.common.viewholder.RecyclerViewHolder;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.CollectionUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.ChannelGroupItem;
import com.netease.ccrecordlive.activity.choose.model.RoomDetailItem;

import java.util.List;

public class ChooseChannelListAdapter extends RecyclerListAdapter<RoomDetailItem> {

    /**
     * Null until setGroupListener is called; while unset, tapping the expand icon of a group with
     * no children only logs the click.
     */
    private GroupExpandListener groupListener;
    /**
     * Null until setChannelListener is called; row taps are then only logged.
     */
    private ChannelClickListener channelListener;

    public ChooseChannelListAdapter(List<RoomDetailItem> items) {
        // The layouts are listed in the same order as the view types 0 to 4 that onBindViewHolder
        // switches on.
        super(items,
                new int[]{R.layout.item_channel_choose_title,
                R.layout.item_channel_recent,
                R.layout.item_channel_choose_room_title,
                R.layout.item_channel_choose_group,
                R.layout.item_channel_choose_child});
    }

    @Override
    public int getItemViewType(int position) {
        RoomDetailItem item = getItem(position);
        // Each entry carries its own row kind; child rows get type 4 from the convertToChildItems
        // calls below.
        return item.viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int position) {
        final RoomDetailItem item = getItem(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // Type 0 rows only show text and get no click listener.
                viewHolder.setText(R.id.tv_title, item.content);
                break;
            case 1:
                bindRecent(viewHolder, item);
                break;
            case 2:
                bindTitle(viewHolder, item);
                break;
            case 3:
                bindGroup(viewHolder, item);
                break;
            case 4:
                bindChannel(viewHolder, item);
                break;
            // Unknown types leave the recycled row as it was.
            default:
                break;
        }
    }

    public void setGroupListener(GroupExpandListener listener) {
        this.groupListener = listener;
    }

    /**
     * Marks the group expanded and inserts its children right after it. The item must already be
     * in the list, its channelItem must be a ChannelGroupItem, and its childs list must be
     * non-null. notifyItemChanged redraws the group row so its icon switches to collapse, and the
     * inserted range length equals the number of children added.
     */
    public void expandGroup(RoomDetailItem item) {
        int index = getItems().indexOf(item);
        ChannelGroupItem group = (ChannelGroupItem) item.channelItem;
        group.isExpanded = true;
        getItems().addAll(index + 1, RoomDetailItem.convertToChildItems(group.childs, 4));
        notifyItemChanged(index);
        notifyItemRangeInserted(index + 1, group.childs.size());
    }

    private void bindChannel(RecyclerViewHolder viewHolder, final RoomDetailItem item) {
        viewHolder.setText(R.id.tv_name, item.channelItem.chname);
        TextView statusView = (TextView) viewHolder.getView(R.id.tv_status);
        // The status label shows only for channels flagged hasPriv; its text and colour depend on
        // whether the channel is live.
        if (item.channelItem.hasPriv) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        statusView.setText(item.channelItem.isLive() ? R.string.str_live_enabled_false : R.string.str_live_enabled_true);
        statusView.setTextColor(Color.parseColor(item.channelItem.isLive() ? "#999999" : "#0093fb"));

        viewHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Child rows report the channel's subid, along with its name and number.
                        if (channelListener != null) {
                            channelListener.onChannelClick(
                                    item.channelItem.subid,
                                    item.channelItem.chname,
                                    item.channelItem.number);
                        }
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/ChooseChannelListAdapter", "onClick", "103", v);
                    }
                }
        );
    }

    private void bindGroup(RecyclerViewHolder viewHolder, final RoomDetailItem item) {
        // Group rows are only valid for entries whose channelItem is a ChannelGroupItem; any other
        // type fails this cast.
        final ChannelGroupItem group = (ChannelGroupItem) item.channelItem;
        viewHolder.setText(R.id.tv_name, group.chname);
        final ImageView expandView = (ImageView) viewHolder.getView(R.id.iv_expand);
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // between groups with and without sub-channels.
        expandView.setVisibility(group.hasSub() ? View.VISIBLE : View.INVISIBLE);
        expandView.setImageResource(group.isExpanded ? R.drawable.icon_collapse : R.drawable.icon_expand);
        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When children are already present the icon toggles the group locally; when there
                // are none it asks the group listener, passing the row and the group cid.
                if (!CollectionUtil.isListEmpty(group.childs)) {
                    if (group.isExpanded) {
                        int num = group.childs.size();
                        // Removal matches by equals, so freshly converted child items must compare
                        // equal to the ones inserted when the group opened. The count is taken
                        // before removing so the notified range matches.
                        getItems().removeAll(RoomDetailItem.convertToChildItems(group.childs, 4));
                        // The group row sits before its children, so its index is the same after
                        // they are removed.
                        int index = getItems().indexOf(item);
                        notifyItemRangeRemoved(index + 1, num);
                    } else {
                        int index = getItems().indexOf(item);
                        getItems().addAll(index + 1, RoomDetailItem.convertToChildItems(group.childs, 4));
                        notifyItemRangeInserted(index + 1, group.childs.size());
                    }
                    // The flag flips only after the list change, so each branch above acts on the
                    // state the group was in when tapped.
                    group.isExpanded = !group.isExpanded;
                    // Only the icon view is updated here; the group row itself is not rebound.
                    expandView.setImageResource(group.isExpanded ? R.drawable.icon_collapse : R.drawable.icon_expand);
                } else {
                    if (groupListener != null) {
                        groupListener.onGroupClick(item, group.cid);
                    }
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/ChooseChannelListAdapter", "onClick", "120", v);
            }
        });

        TextView statusView = (TextView) viewHolder.getView(R.id.tv_status);
        // Same status rule as channel rows, applied to the group's own flags.
        if (group.hasPriv) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        statusView.setText(group.isLive() ? R.string.str_live_enabled_false : R.string.str_live_enabled_true);
        statusView.setTextColor(Color.parseColor(group.isLive() ? "#999999" : "#0093fb"));

        // Tapping the group row outside the icon picks the group itself as the channel, using its
        // cid.
        viewHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (channelListener != null) {
                            channelListener.onChannelClick(group.cid, group.chname, group.number);
                        }
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/ChooseChannelListAdapter", "onClick", "151", v);
                    }
                }
        );
    }

    private void bindTitle(RecyclerViewHolder viewHolder, final RoomDetailItem item) {
        viewHolder.setText(R.id.tv_title, item.content);
        viewHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Room title rows report the room's own channel id and always pass 0 as
                        // the number.
                        if (channelListener != null) {
                            channelListener.onChannelClick(
                                    item.roomItem.channelid,
                                    item.roomItem.chname, 0);
                        }
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/ChooseChannelListAdapter", "onClick", "164", v);
                    }
                }
        );
    }

    /**
     * Recent rows bind exactly like child channel rows, reporting subid, name and number.
     */
    private void bindRecent(RecyclerViewHolder viewHolder, final RoomDetailItem item) {
        viewHolder.setText(R.id.tv_name, item.channelItem.chname);
        TextView statusView = (TextView) viewHolder.getView(R.id.tv_status);
        if (item.channelItem.hasPriv) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        statusView.setText(item.channelItem.isLive() ? R.string.str_live_enabled_false : R.string.str_live_enabled_true);
        statusView.setTextColor(Color.parseColor(item.channelItem.isLive() ? "#999999" : "#0093fb"));
        viewHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (channelListener != null) {
                            channelListener.onChannelClick(
                                    item.channelItem.subid,
                                    item.channelItem.chname,
                                    item.channelItem.number);
                        }
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/ChooseChannelListAdapter", "onClick", "185", v);
                    }
                }
        );
    }

    /**
     * Called when the expand icon of a group with no loaded children is tapped; gid is the group's
     * cid.
     */
    public interface GroupExpandListener {
        void onGroupClick(RoomDetailItem item, int gid);
    }

    /**
     * Receives the chosen channel's id (subid, cid or room channelid depending on the row), its
     * name and its number, which is 0 for room titles.
     */
    public interface ChannelClickListener {
        void onChannelClick(int roomid, String name, int number);
    }

    /**
     * Replaces any earlier listener; passing null stops tap callbacks.
     */
    public void setChannelListener(ChannelClickListener channelListener) {
        this.channelListener = channelListener;
    }
}

/*
 * Adapts a queue of microphone users into list rows and holds its own list, so later structural
 * changes to a list passed in do not affect it. setItems refreshes only when the new list differs
 * element by element; setItemAt, moveItem and removeByEvtIds edit the list in place and refresh.
 * Each row shows the avatar and nickname or a stealth placeholder, badge icons, and either a
 * speaking indicator or a one-based queue number. Index 0 is pinned: moveItem never moves an item
 * out of it or into it.
 */
package com.netease.ccrecordlive.activity.living.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.cc.common.ui.CircleImageView;
import com.netease.cc.common.viewholder.CommonViewHolder;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.helper.ChannelMessageUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.micqueue.MicQueueUserModel;

import java.util.ArrayList;
import java.util.List;

public class MicQueueAdapter extends BaseAdapter {
    private List<MicQueueUserModel> items;
    private final View.OnClickListener clickListener;

    public MicQueueAdapter(List<MicQueueUserModel> items, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.items = new ArrayList<>();
        // A null or empty input leaves the adapter empty.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public void setItems(List<MicQueueUserModel> items) {
        // An equal list, compared element by element with equals, causes no change and no refresh;
        // a null list empties the adapter.
        if (isSameItems(items)) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            this.notifyDataSetChanged();
        }
    }

    public void setItemAt(int index, MicQueueUserModel item) {
        // Out-of-range indexes and null items are ignored without a refresh.
        if (index >= 0 && index < getCount() && item != null) {
            items.set(index, item);
            notifyDataSetChanged();
        }
    }

    public List<MicQueueUserModel> getItems() {
        return this.items;
    }

    // returns true when the given list differs from the current items
    private boolean isSameItems(List<MicQueueUserModel> items) {
        if (items == null || this.items.size() != items.size()) {
            return true;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (!this.items.get(i).equals(items.get(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean moveItem(int fromPos, int toPos) {
        // Neither the source nor the target may be index 0, the target must lie inside the list,
        // and the two must differ; such requests return false with no change.
        if (fromPos == toPos || fromPos == 0 || toPos <= 0 || toPos >= getCount()) {
            return false;
        }

        MicQueueUserModel fromItem = getItemAt(fromPos);
        try {
            // Items between the two positions shift one step toward the source. Moving 3 to 1 in
            // [a, b, c, d]: c goes to 3, b goes to 2, then d is placed at 1, giving [a, d, b, c].
            if (fromPos > toPos) {
                for (int i = fromPos - 1; i >= toPos; i--) {
                    items.set(i + 1, items.get(i));
                }
            } else {
                // Moving 1 to 3 in [a, b, c, d]: c goes to 1, d goes to 2, then b is placed at 3,
                // giving [a, c, d, b].
                for (int i = fromPos + 1; i <= toPos; i++) {
                    items.set(i - 1, items.get(i));
                }
            }
            items.set(toPos, fromItem);
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void removeByEvtIds(List<Integer> evtIds) {
        if (evtIds == null || evtIds.isEmpty()) {
            return;
        }
        // Matches are collected first and removed afterward, because removing from the list inside
        // its own for-each loop throws ConcurrentModificationException.
        List<MicQueueUserModel> removedItems = new ArrayList<>();
        for (MicQueueUserModel item : items) {
            if (evtIds.contains(item.evtid)) {
                removedItems.add(item);
            }
        }
        if (removedItems.size() > 0) {
            items.removeAll(removedItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MicQueueUserModel getItemAt(int index) {
        if (index >= 0 && index < getCount()) {
            return this.items.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids do not follow an item when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MicQueueUserModel userModel = getItemAt(position);
        final CommonViewHolder holder = CommonViewHolder.get(parent.getContext(), convertView, parent, R.layout.list_item_living_room_mic_queue);
        CircleImageView imgAvator = (CircleImageView)holder.getView(R.id.img_speaker_avator);
        // Compares the row's uid with the logged-in user's uid; a null uid never counts as self.
        boolean isSelf = userModel.uid != null && userModel.uid.equals(UserSettings.getLoginUid());
        if (userModel.isStealth) {
            imgAvator.setImageResource(R.drawable.icon_stealth);
            String stealth = AppResHelper.getString(R.string.text_stealth);
            holder.setText(R.id.tv_speaker_name, stealth);
            // Only the user's own stealth row shows the stealth mark, and taps on it go to the
            // listener passed to the constructor.
            holder.getView(R.id.iv_stealth_mark).setVisibility(isSelf ? View.VISIBLE: View.GONE);
            holder.getView(R.id.iv_stealth_mark).setOnClickListener(clickListener);
        } else {
            BitmapLoader.displayImage(AppContext.getInstance(), imgAvator, ServerUrls.portraitUrl, userModel.pUrl, userModel.pType);
            holder.setText(R.id.tv_speaker_name, userModel.nick);
            // The stealth mark is hidden for visible users because a recycled row may have shown
            // it.
            holder.getView(R.id.iv_stealth_mark).setVisibility(View.GONE);
        }

        bindSpeakerIcons(userModel, holder);

        // A speaking user's indicator replaces the queue number; otherwise the number is position
        // + 1, so the first row reads 1.
        if (userModel.isSpeaking) {
            holder.setVisible(R.id.img_speaking_icon, true);
            holder.setVisible(R.id.tv_mic_pos, false);
        } else {
            holder.setVisible(R.id.img_speaking_icon, false);
            holder.setText(R.id.tv_mic_pos, String.valueOf(position + 1));
            holder.setVisible(R.id.tv_mic_pos, true);
        }

        return holder.itemView;
    }

    private void bindSpeakerIcons(MicQueueUserModel item, CommonViewHolder holder) {
        // Stealth users show no badges at all, so the whole icon group is hidden.
        boolean showIcon = !item.isStealth;
        if (!showIcon) {
            holder.getView(R.id.layout_speaker_icon).setVisibility(View.GONE);
            return;
        } else {
            holder.getView(R.id.layout_speaker_icon).setVisibility(View.VISIBLE);
        }
        int guardIconId = ChannelMessageUtils.getGuardDrawableId(item.p_lv);
        Drawable vipDrawable = ChannelMessageUtils.getNobilityDrawable(item.v_lv_new);
        Drawable roleDrawable = ChannelMessageUtils.getRoleDrawable(item.role);
        // Each badge is cleared and hidden when absent, so a recycled row does not keep an icon
        // from a previous user; a guard id of 0 means no guard badge.
        if (vipDrawable == null) {
            holder.setImageDrawable(R.id.icon_nobility, (Drawable)null);
            holder.setVisible(R.id.icon_nobility, false);
        } else {
            holder.setImageDrawable(R.id.icon_nobility, vipDrawable);
            holder.setVisible(R.id.icon_nobility, true);
        }

        if (roleDrawable == null) {
            holder.setImageDrawable(R.id.icon_vest, (Drawable)null);
            holder.setVisible(R.id.icon_vest, false);
        } else {
            holder.setImageDrawable(R.id.icon_vest, roleDrawable);
            holder.setVisible(R.id.icon_vest, true);
        }

        if (guardIconId == 0) {
            holder.setImageDrawable(R.id.icon_guard, (Drawable)null);
            holder.setVisible(R.id.icon_guard, false);
        } else {
            holder.setImageResource(R.id.icon_guard, guardIconId);
            holder.setVisible(R.id.icon_guard, true);
        }
    }
}

/*
 * Shows a rank list in the order supplied, except that within each run of adjacent items sharing
 * the same non-empty exp value, higher roles come first. setItems replaces the data and
 * appendItems adds to it; both re-run that tie sort over the whole list and refresh. Each row
 * shows a one-based rank with emphasis for the top three, role, nobility, protector and wealth
 * badges, the avatar and nickname or a stealth placeholder, and the exp text. A tap on a row
 * passes its item to the registered RankListener.
 */
package com.netease.ccrecordlive.activity.living.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.cc.common.ui.CircleImageView;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ViewHolder;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.cc.wealth.WealthIconView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.helper.ChannelMessageUtils;
import com.netease.ccrecordlive.activity.living.listener.RankListener;
import com.netease.ccrecordlive.activity.living.model.rank.RankItemModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.RemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RankListAdapter extends BaseAdapter {

    private List<RankItemModel> items = new ArrayList<>();
    /**
     * Raw Comparator applied only to sublists that sortTies has already limited to equal exp
     * values.
     */
    private Comparator comparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByExp((RankItemModel) o1, (RankItemModel) o2);
        }

        // Returns 0 unless both exp values are equal and non-empty. Then the higher role goes
        // first. Only runs of adjacent items with equal exp are sorted, so other items keep their order.
        public int compareByExp(RankItemModel item1, RankItemModel item2) {
            if (!StringUtils.isNotEmpty(item1.exp) || !item1.exp.equals(item2.exp)) {
                return 0;
            }
            if (item1.getRole() > item2.getRole()) {
                return -1;
            } else if (item1.getRole() < item2.getRole()) {
                return 1;
            } else {
                return 0;
            }
        }
    };
    private RankListener listener;
    private int rankType = 1;

    public RankListAdapter(int rankType) {
        this.rankType = rankType;
    }

    public void setItems(List<RankItemModel> items) {
        this.items.clear();
        // A null or empty list still clears the old data and refreshes, leaving the list empty.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        sortTies(this.items);
        this.notifyDataSetChanged();
    }

    public void appendItems(List<RankItemModel> items) {
        // Null or empty input changes nothing and triggers no refresh.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            sortTies(this.items);
            this.notifyDataSetChanged();
        }
    }

    private void sortTies(List<RankItemModel> list) {
        // Walks the list in runs: each run begins at start and extends while the next item's exp
        // equals the run's first exp, which must be non-empty. For exp values ["9", "9", "9",
        // "5"], the first run is [0, 3) and is sorted by role, then [3, 4) holds a single item. An
        // empty exp always forms a run of one.
        int start = 0;
        while (start < list.size()) {
            String exp = list.get(start).exp;
            int end = start + 1;
            while (end < list.size() && StringUtils.isNotEmpty(exp) && exp.equals(list.get(end).exp)) {
                end++;
            }
            // Collections.sort is stable, so items of equal role keep their relative order within
            // the run.
            Collections.sort(list.subList(start, end), comparator);
            start = end;
        }
    }

    /**
     * Only the first item with a matching uid is updated; the list is neither re-sorted nor
     * refreshed, so the new role appears the next time that row is bound.
     */
    public void updateRole(int uid, int role) {
        if (getCount() == 0) {
            return;
        }
        String suid = String.valueOf(uid);
        for (RankItemModel item : this.items) {
            if (item.uid.equals(suid)) {
                if (item.role != role) {
                    item.role = role;
                }
                return;
            }
        }
    }

    public void setListener(RankListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * 查找索引处的数据
     */
    public RankItemModel getItemAt(int index) {
        // Indexes outside 0 to count minus 1 yield null.
        if (index >= 0 && index < getCount()) {
            return this.items.get(index);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RankItemModel item = getItemAt(position);
        ViewHolder holder = ViewHolder.create(parent.getContext(), convertView, parent, R.layout.list_item_live_rank);
        this.bindPosition((TextView)holder.findView(R.id.tv_position), position);
        bindIcon(holder, R.id.img_role, ChannelMessageUtils.getRoleDrawable(item.role));
        bindIcon(holder, R.id.img_vip, ChannelMessageUtils.getNobilityDrawable(item.vip));
        bindIcon(holder, R.id.img_protector, ChannelMessageUtils.getProtectorDrawable(item.protector));
        WealthIconView wealthIconView = (WealthIconView) holder.getRootView().findViewById(R.id.img_wealth_level);
        // A wealth level of zero or below hides the wealth icon.
        if (item.wealthLevel <= 0) {
            wealthIconView.setVisibility(View.GONE);
        } else {
            wealthIconView.setWealthLevel(item.wealthLevel);
            wealthIconView.setVisibility(View.VISIBLE);
        }
        CircleImageView imgAvator = (CircleImageView)holder.findView(R.id.img_avatar);
        if (item.isStealth()) {
            imgAvator.setImageResource(R.drawable.icon_stealth);
            holder.setText(R.id.tv_nickname, AppResHelper.getString(R.string.text_stealth));
        } else {
            BitmapLoader.displayConstantImage(AppContext.getInstance(), imgAvator, item.purl, item.ptype);
            holder.setText(R.id.tv_nickname, item.nickName);
        }

        holder.setVisible(R.id.layout_icon, !item.isStealth());
        holder.setText(R.id.tv_exp, AppResHelper.getString(R.string.txt_rank_exp, item.exp));
        if (!RemoteConfig.isSecondaryFeatureDisabled()) {
            holder.getRootView().findViewById(R.id.tv_exp).setVisibility(View.GONE);
        }

        holder.getRootView().setBackgroundResource(android.R.color.transparent);
        // The listener field is read at click time, so a listener set after a row was bound still
        // receives that row's taps.
        holder.getRootView().setOnClickListener(new AbsDebounceOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (listener != null) {
                    listener.onRankItemChanged(item);
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/adapter/RankListAdapter", "onSingleClick", "159", v);
            }
        });
        return holder != null ? holder.rootView : convertView;
    }

    private void bindPosition(TextView tv, int pos) {
        tv.setText(String.format("%d", pos + 1));
        // Ranks 1 to 3 use 24 sp text and the rest 16 sp; rank 1 has its own colour, ranks 2 and 3
        // share a second, and all others use a third.
        tv.setTextSize(pos < 3 ? 24 : 16);
        tv.setTextColor(AppResHelper.getColor(pos == 0
                ? R.color.color_ffae00 : (pos < 3 ? R.color.color_24d2ea : R.color.color_999999)));
    }

    private void bindIcon(ViewHolder holder, int resId, Drawable drawable) {
        // A null drawable hides the icon; its previous image stays set but is not shown.
        if (drawable != null) {
            holder.setImageDrawable(resId, drawable);
            holder.setVisible(resId, true);
        } else {
            holder.setVisible(resId, false);
        }
    }
}

/*
 * Lists live roles by their _rid in a single-layout list and passes the tapped LiveRoleModel to
 * the listener given at construction.
 */
package com.netease.ccrecordlive.activity.choose.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.common.adapter.ListAdapter;
import com.netease.cc.common.viewholder.CommonViewHolder;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.liverole.LiveRoleModel;

import java.util.List;

public class ChooseRoomListAdapter extends ListAdapter<LiveRoleModel> {

    private LiveRoleClickListener listener;

    /**
     * The listener is fixed here because its setter is private; null is allowed and only disables
     * the callback.
     */
    public ChooseRoomListAdapter(List<LiveRoleModel> datas, int layoutId, LiveRoleClickListener listener) {
        super(datas, layoutId);
        setListener(listener);
    }

    @Override
    public void bindView(CommonViewHolder viewHolder, ViewGroup parent, int position) {
        final LiveRoleModel item = getItem(position);
        // The row text is the numeric _rid turned into a string.
        viewHolder.setText(R.id.tv_name, String.valueOf(item._rid));
        // Each bind sets a new click listener tied to the entry at this position, so reused row
        // views report their current entry.
        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRoleClick(item);
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/ChooseRoomListAdapter", "onClick", "32", v);
            }
        });
    }

    private void setListener(LiveRoleClickListener listener) {
        this.listener = listener;
    }

    public interface LiveRoleClickListener {
        void onRoleClick(LiveRoleModel item);
    }
}

/*
 * Shows a list of groups, each row with a truncated name plus show id, a member count against the
 * limit, a portrait and a fan-group check box. Tapping the row or the box opens a confirm dialog
 * chosen by the row's is_fan_group flag. A confirmed choice goes to the GroupActionListener set
 * through setProfileAdapter. The adapter never edits an entity itself, so a changed flag only
 * shows after new items are given to setItems.
 */
package com.netease.ccrecordlive.activity.ucenter.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.netease.cc.common.adapter.RecyclerListAdapter;
import com.netease.cc.common.ui.CircleImageView;
import com.netease.cc.common.viewholder.RecyclerViewHolder;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.helper.FansGroupDialogHelper;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.fans.GroupListModel;

import java.util.List;

public class GroupListAdapter extends RecyclerListAdapter<GroupListModel.DataEntity.GroupListEntity>{

    /**
     * Receives confirmed dialog choices; while it is null, confirming a dialog has no effect.
     */
    private GroupActionListener profileAdapter;

    public void setProfileAdapter(GroupActionListener profileAdapter) {
        this.profileAdapter = profileAdapter;
    }

    public GroupListAdapter(List<GroupListModel.DataEntity.GroupListEntity> items) {
        super(items, new int[]{R.layout.item_group_list});
    }
    @Override
    public void setItems(List<GroupListModel.DataEntity.GroupListEntity> items) {
        // Replaces the list reference directly, without copying, then redraws all rows.
        super.items=items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        GroupListModel.DataEntity.GroupListEntity entity = getItem(position);
        // The name goes through StringUtils.truncate with a limit of 8, followed by the show id in
        // brackets, e.g. the name plus "(1234)".
        holder.setText(R.id.group_name,StringUtils.truncate(entity.getName(),8)+"("+entity.getShow_id()+")");
        // Count and limit are joined with a slash after the label, e.g. 12 users of a 50 limit
        // gives 12/50.
        holder.setText(R.id.group_num,"成员:"+entity.getUser_count()+"/"+entity.user_limit);
        CircleImageView imgV = holder.itemView.findViewById(R.id.head);
        BitmapLoader.displayImage(AppContext.getInstance(), imgV, ServerUrls.portraitUrl, entity.getPic_path(),entity.getPic_type());

        CheckBox checkbox = holder.itemView.findViewById(R.id.check_box_fans);
        // Checked only when is_fan_group is exactly 1; any other value leaves the box clear.
        checkbox.setChecked(entity.is_fan_group==1);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so it is set back to the model value; the
                // box only changes once the data changes.
                checkbox.setChecked(entity.is_fan_group==1);
                handleGroupClick(entity);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/adapter/GroupListAdapter", "onClick", "60", v);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleGroupClick(entity);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/adapter/GroupListAdapter", "onClick", "67", v);
            }
        });


    }

    private void handleGroupClick(GroupListModel.DataEntity.GroupListEntity entity) {
        // A current fan group offers cancelling, which reports "0" to onFanGroupChanged; any other
        // group offers setting it, which reports the group id to onGroupChanged.
        if (entity.is_fan_group==1){
            FansGroupDialogHelper.showCancelFansGroupDialog(new FansGroupDialogHelper.CancelFansGroupListener() {
                @Override
                public void onConfirm() {
                    if (profileAdapter!=null){
                        profileAdapter.onFanGroupChanged("0");
                    }
                }
            });
        }else{
            FansGroupDialogHelper.showSetFansGroupDialog(new FansGroupDialogHelper.SetFansGroupListener() {
                @Override
                public void onConfirm() {
                    if (profileAdapter!=null){
                        profileAdapter.onGroupChanged(entity.getId());
                    }
                }
            });
        }
    }

    public interface GroupActionListener{

        void onFanGroupChanged(String groupId);
        void onGroupChanged(String groupId);
    }
}

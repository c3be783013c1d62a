/*
 * Feeds an ExpandableListView with calling codes arranged as a list of groups, each group a list
 * of CTCodeModel. Group headers show the index letter of the group's first model. Children show
 * the area name and the code with a leading plus. Tapping a child passes its model to the
 * OnCtCodeSelectListener set through setSelectListener. getGroup, getChild and the id methods
 * return null or 0, so all data is read straight from mGroups by position.
 */
package com.netease.ccrecordlive.activity.login.city;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;

import java.util.List;

public class CTCodeSelectAdapter extends BaseExpandableListAdapter {

    /**
     * Cached as the child row's tag so recycled rows skip the findViewById lookups.
     */
    public class AreaViewHolder {
        TextView areaView;
        TextView codeView;
        View dividerView;

        public void bindViews(View itemV) {
            areaView = itemV.findViewById(R.id.ctcode_area);
            codeView = itemV.findViewById(R.id.ctcode_code);
            dividerView = itemV.findViewById(R.id.ctcode_area_divider);
        }
    }

    private Context mContext;
    /**
     * Held as passed in. A null list gives zero groups in getGroupCount, but the other methods
     * index into it directly.
     */
    private List<List<CTCodeModel>> mGroups;

    public CTCodeSelectAdapter(Context context, List<List<CTCodeModel>> models) {
        mContext = context;
        mGroups = models;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView indexView;
        // Header rows store the index TextView itself as the tag, unlike child rows, which store
        // an AreaViewHolder.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_ctcode_select_index, null);
            indexView = convertView.findViewById(R.id.ctcode_index);
            convertView.setTag(indexView);
        } else {
            indexView = (TextView) convertView.getTag();
        }
        // Requires every group to hold at least one model, since the header is taken from the
        // first one. For example, a group whose first entry has indexLetter "+" shows the
        // recently-used label instead of a letter.
        String indexLetter = mGroups.get(groupPosition).get(0).indexLetter;
        // 索引为 "+" 的分组显示为最近使用
        indexView.setText(TextUtils.equals(indexLetter, "+") ? AppResHelper.getString(R.string.recently_used) : indexLetter);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null inner list counts as zero children rather than throwing.
        return mGroups.get(groupPosition) == null ? 0 : mGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AreaViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_ctcode_select_area, null);
            holder = new AreaViewHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }
        final CTCodeModel model = mGroups.get(groupPosition).get(childPosition);
        // The divider separates rows within a group and is hidden under the group's last row.
        holder.dividerView.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        holder.areaView.setText(model.cnm);
        String codeNum = "+" + model.num;
        holder.codeView.setText(codeNum);
        // A new listener is attached on every bind because a recycled row must point at the model
        // it now shows, which the final local captures.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the listener may be set after the adapter is built. With
                // none set, the click is only logged.
                if (mSelectListener != null) {
                    mSelectListener.onCtCodeSelected(model);
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/city/CTCodeSelectAdapter", "onClick", "100", v);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    private OnCtCodeSelectListener mSelectListener;

    //region //OnCtCodeSelectListener
    public interface OnCtCodeSelectListener {
        /**
         * 选中国家区号
         *
         * @param codeModel 选中的区号
         */
        void onCtCodeSelected(CTCodeModel codeModel);
    }

    public void setSelectListener(OnCtCodeSelectListener selectListener) {
        mSelectListener = selectListener;
    }
    //endregion
}

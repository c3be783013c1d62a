/*
 * Holder for a settings row with an icon, a title, a red-dot marker and a toggle whose on or off
 * look comes from its selected state. bind copies an UCenterSettingEntity into these views and
 * clears the toggle's click listener. Any code that wants the toggle to react must therefore
 * attach a new listener after calling bind.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;
import com.netease.ccrecordlive.application.AppContext;

public class TextRedPointSwitchViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleText;
    public View redPointView;
    public View switchView;


    public TextRedPointSwitchViewHolder() {
        super(LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.layout_ucenter_list_item_text_redpoint_switch, null));
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        titleText = (TextView) itemView.findViewById(R.id.tv_text);
        redPointView = itemView.findViewById(R.id.img_red_point);
        switchView = itemView.findViewById(R.id.btn_switch);
    }

    public void bind(UCenterSettingEntity info) {
        // A null entity leaves the views showing whatever an earlier binding set, because a
        // recycled holder is not reset here.
        if(info == null) {
            return ;
        }
        // Dropping the old listener first keeps a recycled row from firing the previous item's
        // handler.
        switchView.setOnClickListener(null);
        iconView.setImageResource(info.iconRes);
        titleText.setText(info.tag);
        redPointView.setVisibility(info.showReadPoint ? View.VISIBLE : View.GONE);
        switchView.setSelected(info.switchX);

    }
}

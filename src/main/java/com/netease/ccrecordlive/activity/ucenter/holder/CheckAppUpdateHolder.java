/*
 * Row holder for the check-app-update item. Unlike its siblings, it binds itself from a
 * UCenterSettingEntity.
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

public class CheckAppUpdateHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView text;
    public TextView value;

    /**
     * Public, unlike the other holders here, and inflated from the application context with no
     * parent.
     */
    public CheckAppUpdateHolder() {
        super(LayoutInflater
                .from(AppContext.getInstance())
                .inflate(R.layout.layout_ucenter_list_item_check_app_update, null));

        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        text = (TextView) itemView.findViewById(R.id.tv_text);
        value = (TextView) itemView.findViewById(R.id.tv_value);
    }

    public void bind(UCenterSettingEntity data) {
        // A null entity leaves the views untouched, which on a recycled holder means the previous
        // row's content stays visible.
        if (data == null) {
            return;
        }
        icon.setImageResource(data.iconRes);
        text.setText(data.tag);
        // The value view is shown only when showReadPoint is set. Otherwise it is GONE, so it
        // takes no space in the row.
        value.setVisibility(data.showReadPoint ? View.VISIBLE : View.GONE);
    }
}

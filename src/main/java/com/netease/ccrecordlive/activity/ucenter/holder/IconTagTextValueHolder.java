/*
 * Row holder for an item with an icon, a label, a value and an extra game icon. It only looks up
 * these views and leaves binding to the caller.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class IconTagTextValueHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView text;
    public TextView value;
    public ImageView gameIcon;

    /**
     * No parent at inflation and a package-private constructor, as in the other list holders of
     * this package.
     */
    @SuppressLint("InflateParams")
    IconTagTextValueHolder() {
        super(LayoutInflater
                .from(AppContext.getInstance())
                .inflate(R.layout.layout_ucenter_list_item_icon_with_tag_and_text_value, null));

        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        text = (TextView) itemView.findViewById(R.id.tv_text);
        value = (TextView) itemView.findViewById(R.id.tv_value);
        // findViewById returns null when the layout lacks an id, so each field is set only if the
        // layout contains that view.
        gameIcon = (ImageView) itemView.findViewById(R.id.game_icon);
    }
}

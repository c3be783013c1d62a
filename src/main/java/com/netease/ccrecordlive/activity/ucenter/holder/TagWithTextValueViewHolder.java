/*
 * Holder for a settings row with a title and a read-only value text, built by the holder factory.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class TagWithTextValueViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView valueText;


    @SuppressLint("InflateParams")
    TagWithTextValueViewHolder() {
        // Uses the application context and a null parent, so the root view has no layout params
        // until it is added to the list.
        super(LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.layout_ucenter_list_item_tag_with_text_value, null));
        titleText = itemView.findViewById(R.id.tv_text);
        valueText = itemView.findViewById(R.id.tv_value);
    }
}

/*
 * Holder for a settings row with a title and a value text, built by the holder factory in the same
 * package.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class TagWithEditableTextValueViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView valueText;


    @SuppressLint("InflateParams")
    TagWithEditableTextValueViewHolder() {
        // No parent is passed, so layout_ attributes on the inflated root are not applied; the
        // annotation suppresses lint's warning about that.
        super(LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.layout_ucenter_list_item_tag_with_editable_text_value, null));
        titleText = itemView.findViewById(R.id.tv_text);
        valueText = itemView.findViewById(R.id.tv_value);
    }
}

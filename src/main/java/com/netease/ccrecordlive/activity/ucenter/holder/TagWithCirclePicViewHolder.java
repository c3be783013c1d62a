/*
 * Holder for a settings row showing a title and a circular avatar image, built by the holder
 * factory.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class TagWithCirclePicViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public ImageView avatarImage;

    @SuppressLint("InflateParams")
    TagWithCirclePicViewHolder() {
        // Inflating with the application context and no parent means the layout root's layout_
        // attributes are not applied, and the view starts without layout params; the annotation
        // silences lint's warning about this.
        super(LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.layout_ucenter_list_item_tag_with_circle_pic, null));
        titleText = itemView.findViewById(R.id.tv_text);
        avatarImage = itemView.findViewById(R.id.user_avatar);
    }

}

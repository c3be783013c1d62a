/*
 * Holds one grid cell's views for a RecyclerView so that an adapter can bind an icon, a name and a
 * recommend badge without repeating view lookups.
 */
package com.netease.cc.share.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;

//======================================RECYCLE ViewHolder===========================================

public class ShareViewHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView nameView;
    public ImageView recommendIconView;

    /**
     * The lookups run once per inflated cell; an id missing from the layout leaves its field null.
     */
    public ShareViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.img_icon);
        nameView = (TextView) itemView.findViewById(R.id.text_name);
        recommendIconView = (ImageView) itemView.findViewById(R.id.iv_icon_recommend);
    }
}

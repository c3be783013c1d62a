/*
 * Row holder for the personal-info header, exposing the avatar and nickname views for the caller
 * to fill.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class PersonalInfoHolder extends RecyclerView.ViewHolder {

    public ImageView avatar;
    public TextView nick;

    /**
     * Inflated from the application context with no parent. It is package-private, so only this
     * package builds it.
     */
    @SuppressLint("InflateParams")
    PersonalInfoHolder() {
        super(LayoutInflater
                .from(AppContext.getInstance())
                .inflate(R.layout.layout_ucenter_list_item_personal_info, null));

        avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
        nick = (TextView) itemView.findViewById(R.id.user_nick);
    }
}

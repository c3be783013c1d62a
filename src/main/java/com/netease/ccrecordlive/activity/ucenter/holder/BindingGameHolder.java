/*
 * Row holder for a bound game. It exposes the game icon, nickname and server-name views for the
 * caller to fill.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class BindingGameHolder extends RecyclerView.ViewHolder {

    public ImageView gameIcon;
    public TextView nickname;
    public TextView serverName;

    /**
     * Inflated from the application context with no parent. The package-private constructor keeps
     * creation inside this package.
     */
    @SuppressLint("InflateParams")
    BindingGameHolder() {
        super(LayoutInflater
                .from(AppContext.getInstance())
                .inflate(R.layout.layout_ucenter_list_item_binding_game, null));

        // The views are looked up once here, so binding a recycled row does not search the view
        // tree again.
        gameIcon = (ImageView) itemView.findViewById(R.id.icon_game);
        nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
        serverName = (TextView) itemView.findViewById(R.id.tv_server_name);
    }
}

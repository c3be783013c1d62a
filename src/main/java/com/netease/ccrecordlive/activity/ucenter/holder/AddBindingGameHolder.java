/*
 * Row holder for the add-binding-game item. It only inflates its layout and carries no data or
 * view fields.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class AddBindingGameHolder extends RecyclerView.ViewHolder {

    /**
     * Inflating with a null parent drops the root's layout attributes, which is the lint warning
     * suppressed here. The package-private constructor means only code in this package creates the
     * holder.
     */
    @SuppressLint("InflateParams")
    AddBindingGameHolder() {
        super(LayoutInflater
                .from(AppContext.getInstance())
                .inflate(R.layout.layout_ucenter_list_item_add_binding_game, null));
    }
}

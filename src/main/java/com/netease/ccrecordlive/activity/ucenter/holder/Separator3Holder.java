/*
 * Holder for the third separator row style. It only inflates a layout and holds no views or data.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class Separator3Holder extends RecyclerView.ViewHolder {

    /**
     * Inflated from the application context with a null parent. The package-private constructor
     * limits creation to this package.
     */
    @SuppressLint("InflateParams")
    Separator3Holder() {
        super(LayoutInflater
                .from(AppContext.getInstance())
                .inflate(R.layout.layout_ucenter_list_item_separator_3, null));
    }
}

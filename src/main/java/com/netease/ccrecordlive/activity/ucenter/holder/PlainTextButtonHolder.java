/*
 * Row holder for a text-only button row, exposing its label view. Click handling is left to
 * whoever binds it.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class PlainTextButtonHolder extends RecyclerView.ViewHolder {

    public TextView buttonText;

    /**
     * Inflated from the application context with no parent. It is package-private like the sibling
     * holders.
     */
    @SuppressLint("InflateParams")
    PlainTextButtonHolder() {
        super(LayoutInflater
                .from(AppContext.getInstance())
                .inflate(R.layout.layout_ucenter_list_item_plain_text_button, null));

        buttonText = (TextView) itemView.findViewById(R.id.button_text);
    }
}

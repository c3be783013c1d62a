/*
 * Row holder for a single grey text line. The caller sets the text through the exposed field.
 */
package com.netease.ccrecordlive.activity.ucenter.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class PlainGreyTextHolder extends RecyclerView.ViewHolder {

    public TextView text;

    /**
     * Inflated with no parent, so the root's layout attributes are not applied. The
     * package-private constructor limits creation to this package.
     */
    @SuppressLint("InflateParams")
    PlainGreyTextHolder() {
        super(LayoutInflater
                .from(AppContext.getInstance())
                .inflate(R.layout.layout_ucenter_list_item_plain_grey_text, null));

        text = (TextView) itemView.findViewById(R.id.tv_text);
    }
}

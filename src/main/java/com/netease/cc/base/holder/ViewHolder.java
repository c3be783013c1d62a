/*
 * Keeps one View for subclasses in the protected view field.
 */
package com.netease.cc.base.holder;

import android.view.View;

public class ViewHolder {

    protected View view;

    public ViewHolder(View view) {
        this.view = view;
    }
}

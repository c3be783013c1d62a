/*
 * Image view for a wealth badge; each setWealthLevel call builds a new WealthLevelDrawable, whose
 * intrinsic size gives the view's wrap-content size.
 */
package com.netease.cc.wealth;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 显示财富等级徽章的图标
 */
public class WealthIconView extends AppCompatImageView {

    public WealthIconView(Context context) {
        super(context);
    }

    public WealthIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWealthLevel(int level) {
        // Out-of-range levels are clamped by the drawable, not here.
        setImageDrawable(new WealthLevelDrawable(level));
    }
}

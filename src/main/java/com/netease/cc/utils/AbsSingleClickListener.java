package com.netease.cc.utils;

import android.view.View;

/**
 * A debounced click listener whose handler is named onSingleClick.
 */
public abstract class AbsSingleClickListener extends AbsDebounceOnClickListener {

    @Override
    public void onDebouncedClick(View v) {
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}

package com.netease.ccrecordlive.activity.choose.widget;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * state view provides context of one state
 */
public interface StateView {

    /**
     * These getters expose the views of one state so callers can fill them.
     */
    ImageView getIcon();

    TextView getDesc();

    TextView getBt();

    void showState();

    void hideState();

    void resetState();
}

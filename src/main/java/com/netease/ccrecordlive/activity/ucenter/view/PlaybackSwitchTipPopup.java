/*
 * Builds a wrap-content popup from the playback switch tip layout. It accepts touches but takes no
 * focus and ignores outside touches. With a null context it only logs an error and sets no content
 * view.
 */
package com.netease.ccrecordlive.activity.ucenter.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.R;

public class PlaybackSwitchTipPopup extends PopupWindow {
    private Context context;

    public PlaybackSwitchTipPopup(Context context) {
        this.context = context;
        this.initView();
    }

    private void initView() {
        if (this.context != null) {
            setContentView(LayoutInflater.from(this.context).inflate(R.layout.view_pop_playback_switch_tip, null));
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setTouchable(true);
            // Not focusable, so the window behind keeps key input while the tip is showing.
            setFocusable(false);
            setOutsideTouchable(false);
        } else {
            Log.e("PlaybackSwitchTipPopWin", "initView error", true);
        }
    }
}

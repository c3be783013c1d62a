/*
 * Fills mTxtCurLiveDuration and mImgDelayStatus of a LiveTimeView by looking up each required view
 * by ID in source and checking its type. unbind nulls both fields and forgets the target.
 */
package com.netease.ccrecordlive.activity.living.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.ccrecordlive.R;

public class LiveTimeView_ViewBinding implements Unbinder {
    private LiveTimeView target;

    public LiveTimeView_ViewBinding(LiveTimeView target, View source) {
        this.target = target;

        target.mTxtCurLiveDuration = Utils.findRequiredViewAsType(source, R.id.txt_cur_live_duration, "field 'mTxtCurLiveDuration'", TextView.class);
        target.mImgDelayStatus = Utils.findRequiredViewAsType(source, R.id.img_delay_status, "field 'mImgDelayStatus'", ImageView.class);
    }

    @Override
    public void unbind() {
        LiveTimeView target = this.target;
        // After the first unbind the target is null, so a repeated call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtCurLiveDuration = null;
        target.mImgDelayStatus = null;
    }
}

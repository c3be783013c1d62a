/*
 * Fills the five view fields of a LiveDurationFullInfoView by looking up each required view by ID
 * in source and checking its type. A missing view or a wrong type fails at construction. unbind
 * nulls every field and forgets the target.
 */
package com.netease.ccrecordlive.activity.living.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.ccrecordlive.R;

public class LiveDurationFullInfoView_ViewBinding implements Unbinder {
    private LiveDurationFullInfoView target;

    public LiveDurationFullInfoView_ViewBinding(LiveDurationFullInfoView target, View source) {
        this.target = target;

        target.mTxtDelayStatus = Utils.findRequiredViewAsType(source, R.id.txt_delay_status, "field 'mTxtDelayStatus'", TextView.class);
        target.mTxtDelayStamp = Utils.findRequiredViewAsType(source, R.id.txt_delay, "field 'mTxtDelayStamp'", TextView.class);
        target.mTxtBitrate = Utils.findRequiredViewAsType(source, R.id.txt_bitrate, "field 'mTxtBitrate'", TextView.class);
        target.mTxtLiveTime = Utils.findRequiredViewAsType(source, R.id.full_info_live_time, "field 'mTxtLiveTime'", TextView.class);
        target.mImgDelayStatus = Utils.findRequiredViewAsType(source, R.id.img_delay_status, "field 'mImgDelayStatus'", ImageView.class);
    }

    @Override
    public void unbind() {
        LiveDurationFullInfoView target = this.target;
        // The target is cleared after the first unbind, so a second call throws instead of
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtDelayStatus = null;
        target.mTxtDelayStamp = null;
        target.mTxtBitrate = null;
        target.mTxtLiveTime = null;
        target.mImgDelayStatus = null;
    }
}

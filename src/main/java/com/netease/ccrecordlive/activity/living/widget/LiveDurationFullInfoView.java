/*
 * Inflates view_live_duration_full_info into itself and binds five child views showing delay,
 * bitrate and live time. Setters write each value. The bitrate and live time are prefixed with
 * fixed labels. setLiveTime also caches the raw time string, so getTime returns it without the
 * label.
 */
package com.netease.ccrecordlive.activity.living.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.ccrecordlive.R;

public class LiveDurationFullInfoView extends RelativeLayout {
    @BindView(R.id.txt_delay_status)
    TextView mTxtDelayStatus;
    @BindView(R.id.txt_delay)
    TextView mTxtDelayStamp;
    @BindView(R.id.txt_bitrate)
    TextView mTxtBitrate;
    @BindView(R.id.full_info_live_time)
    TextView mTxtLiveTime;
    @BindView(R.id.img_delay_status)
    ImageView mImgDelayStatus;
    /**
     * Empty until setLiveTime first runs, so getTime returns "" before any update.
     */
    private String liveTime = "";

    public LiveDurationFullInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before binding, or the bound IDs would not be found.
        inflate(context, R.layout.view_live_duration_full_info, this);
        ButterKnife.bind(this);
    }

    public void setDelayText(String text) {
        mTxtDelayStamp.setText(text);
    }

    public void setBitrateText(String text) {
        mTxtBitrate.setText("上传: " + text);
    }

    public void setDelayStatus(String text, int imgId) {
        mTxtDelayStatus.setText(text);
        mImgDelayStatus.setImageResource(imgId);
    }

    public void setLiveTime(String time) {
        liveTime = time;
        mTxtLiveTime.setText("本场开播时长 " + time);
    }

    public String getTime() {
        return liveTime;
    }


}

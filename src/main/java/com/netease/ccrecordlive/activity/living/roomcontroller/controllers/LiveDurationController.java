/*
 * Runs the on-screen live timer and two polling loops that read the shared live engine. One loop
 * shows the upload speed every second and the other shows the upload latency every 30 seconds.
 * onResume starts the timer and the first round of each loop, and each round reschedules itself on
 * a main-looper handler. onPause clears that handler, so polling stops until the next resume. The
 * class also reports whether the full-info panel is visible and offers a way to hide it.
 */
package com.netease.ccrecordlive.activity.living.roomcontroller.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.cc.common.log.Log;
import com.netease.cc.newlive.CCLiveEngine;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.activity.living.model.DelayData;
import com.netease.ccrecordlive.activity.living.widget.LiveDurationFullInfoView;
import com.netease.ccrecordlive.activity.living.widget.LiveTimeView;
import com.netease.ccrecordlive.controller.chat.AppController;

/**
 * 直播时长计时器，并定时刷新上传速度与延迟
 */
public class LiveDurationController extends BaseLiveController {

    private LiveTimeView timeView;

    /**
     * Both self-rescheduling loops post through this one handler, so the single
     * removeCallbacksAndMessages(null) in onPause stops them together.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timeView = view.findViewById(R.id.live_duration_view);
        LiveDurationFullInfoView fullInfoView = view.findViewById(R.id.full_live_duration);
        timeView.setFullInfoView(fullInfoView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this, every resume would start another pair of loops alongside the ones still
        // running.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        timeView.startTimer();
        refreshUploadSpeed();
        refreshUploadLatency();
    }

    private void refreshUploadSpeed() {
        CCLiveEngine liveEngine = AppController.getInstance().liveEngine;
        // With no engine the speed reads as 0, which falls into the "no upload speed" tip branch.
        int speed = liveEngine == null ? 0 : liveEngine.getUploadSpeed();
        Log.debug("TAG_LIVING_ROOM", "upload speed..." + speed, false);
        String bitrateText;
        // Units step at 1024: 512 shows "512B/s", 2048 becomes 2048/1024 and shows "2.0K/s", and
        // 3145728 becomes 3145728/1048576 and shows "3.0M/s".
        if (speed > 0) {
            if (speed < 1024) {
                bitrateText = String.format("%dB/s", speed);
            } else if (speed < 1024 * 1024) {
                bitrateText = String.format("%.1fK/s", (float) (speed) / 1024);
            } else {
                bitrateText = String.format("%.1fM/s", (float) (speed) / (1024 * 1024));
            }
        } else {
            bitrateText = AppResHelper.getString(R.string.tip_live_not_upload_speed);
        }
        timeView.setBitrateText(bitrateText);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUploadSpeed();
            }
        }, 1000);
    }

    private void refreshUploadLatency() {
        CCLiveEngine liveEngine = AppController.getInstance().liveEngine;
        int ms = liveEngine == null ? 0 : liveEngine.getUploadLatency();
        // A negative latency skips the display update, but the loop is still rescheduled. With no
        // engine the latency is 0, and that 0 is passed to DelayData.
        if (ms >= 0) {
            DelayData data = new DelayData(ms);
            timeView.updateDelayStatus(data);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUploadLatency();
            }
        }, 30 * 1000);
    }

    public boolean isFullInfoShowing() {
        return timeView.fullInfoView != null && timeView.fullInfoView.getVisibility() == View.VISIBLE;
    }

    /**
     * Despite the name, this only hides the panel when one is attached and never shows it.
     */
    public void toggleFullInfo() {
        if (timeView.fullInfoView != null) {
            timeView.hideFullInfo();
        }
    }

}

/*
 * Shows the elapsed live duration and a delay indicator, and toggles a separate full-info view
 * when clicked. startTimer reads the start time from AppController and posts message 2.
 * TimerHandler handles it by computing the elapsed time, updating the texts, and re-posting itself
 * every 500 ms while running is true. Detaching clears running and the queued message, which ends
 * the loop. setFullInfoView must run before the clicks, delay updates, timer ticks or
 * setBitrateText, because these dereference fullInfoView without a null check.
 */
package com.netease.ccrecordlive.activity.living.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.model.DelayData;
import com.netease.ccrecordlive.controller.chat.AppController;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class LiveTimeView extends RelativeLayout {

    @BindView(R.id.txt_cur_live_duration)
    public TextView mTxtCurLiveDuration;
    @BindView(R.id.img_delay_status)
    public ImageView mImgDelayStatus;

    public LiveDurationFullInfoView fullInfoView;


    /**
     * Elapsed time is curTime minus this value, with curTime from SystemClock.elapsedRealtime.
     * AppController's start time must use that same clock for the durations to be correct.
     */
    private long startTime;
    private boolean running;
    private TimerHandler timerHandler = new TimerHandler(this);
    /**
     * When false, ticks update only the full-info time and leave mTxtCurLiveDuration to other
     * text, such as the viewer count.
     */
    public boolean showDuration = false;

    public void setBitrateText(String text) {
        fullInfoView.setBitrateText(text);
    }

    public void setFullInfoView(LiveDurationFullInfoView fullInfoView) {
        this.fullInfoView = fullInfoView;
    }

    public void updateDelayStatus(DelayData data) {
        if (data == null) {
            return;
        }
        // The prompt color is compared with two fixed values: the first gives the green icon, the
        // second the yellow one, and anything else the red one. Yellow and red share the
        // live_delay_normal text.
        if (data.getPromptColor() == -10687847) {
            mImgDelayStatus.setImageResource(R.drawable.icon_delay_green);
            fullInfoView.setDelayStatus(AppResHelper.getString(R.string.live_delay_good), R.drawable.icon_delay_green);
        } else if (data.getPromptColor() == -1204931) {
            mImgDelayStatus.setImageResource(R.drawable.icon_delay_yellow);
            fullInfoView.setDelayStatus(AppResHelper.getString(R.string.live_delay_normal), R.drawable.icon_delay_yellow);
        } else {
            mImgDelayStatus.setImageResource(R.drawable.icon_ent_delay_red);
            fullInfoView.setDelayStatus(AppResHelper.getString(R.string.live_delay_normal), R.drawable.icon_ent_delay_red);
        }
        // Delays above 9999 are capped in the text. For example, 12000 shows as "9999+" and 250
        // shows as 250.
        fullInfoView.setDelayText(AppResHelper.getString(R.string.live_delay_data, data.delay > 9999 ? "9999+" : data.delay));
    }

    public void hideFullInfo() {

        if (fullInfoView.getVisibility() != VISIBLE) {
            return;
        }
        fullInfoView.setVisibility(GONE);
    }


    /**
     * Static, and holds the view only through a WeakReference, so queued messages do not keep a
     * detached view in memory.
     */
    static class TimerHandler extends Handler {
        WeakReference<LiveTimeView> viewRef;

        public TimerHandler(LiveTimeView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view may already have been collected. In that case the tick stops and is not
            // re-posted.
            if (viewRef.get() == null) {
                return;
            }
            LiveTimeView view = viewRef.get();
            if (view.running) {
                long curTime = SystemClock.elapsedRealtime();
                if (view.showDuration) {
                    view.updateDurationText(curTime);
                }
                view.updateFullInfoTime(curTime);
                // The re-post happens only inside the running branch, so setting running to false
                // ends the loop after at most one more message.
                sendMessageDelayed(Message.obtain(this, 2), 500);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        // Removes the queued tick. Any tick that is already being handled sees running as false
        // and does not re-post.
        timerHandler.removeMessages(2);
    }

    public LiveTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_live_duration, this);
        ButterKnife.bind(this);
        // Each click switches fullInfoView between GONE and VISIBLE.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fullInfoView.getVisibility() == GONE) {
                    fullInfoView.setVisibility(VISIBLE);
                } else {
                    fullInfoView.setVisibility(GONE);
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/LiveTimeView", "onClick", "84", view);
            }
        });
    }

    private void updateFullInfoTime(long curTime) {
        // Milliseconds are divided down to whole seconds before the int cast. For example, a
        // difference of 3725500 ms gives 3725 s, shown as 01:02:05.
        String disPlayTime = formatDuration((int) ((curTime - startTime) / 1000));
        fullInfoView.setLiveTime(disPlayTime);
    }


    public void startTimer() {
        setVisibility(View.VISIBLE);
        startTime =  AppController.getInstance().getStartTime();
        running = true;
        // The first update comes after 500 ms, so the old text stays for that half second.
        timerHandler.sendMessageDelayed(Message.obtain(timerHandler, 2), 500);
    }


    private void updateDurationText(long curTime) {
        String disPlayTime = formatDuration((int) ((curTime - startTime) / 1000));
        mTxtCurLiveDuration.setText(disPlayTime);
    }

    private String formatDuration(int duration) {
        // Hours do not wrap at 24. For example, 90061 s gives 25 hours, 1 minute and 1 second,
        // shown as 25:01:01.
        int hour = duration / 3600;
        int min = duration / 60 % 60;
        int sec = duration % 60;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                hour, min, sec);
    }

    public void setViewerCount(int viewerCount) {
        // Writes to the same text view as the duration. If showDuration is true, the next tick
        // overwrites this text.
        mTxtCurLiveDuration.setText("有效观众:" + viewerCount);
    }

    public String getTime() {
        // Returns "" when no full-info view has been set.
        if (fullInfoView == null) {
            return "";
        }
        return fullInfoView.getTime();
    }
}

/*
 * Detects a prolonged disconnect. start() schedules a one-second tick on the main thread, and each
 * tick counts up until five seconds have passed. It then shows the disconnect notification and
 * tells the listener outaged is true. stop() cancels pending ticks and shows the reconnect
 * notification, telling the listener outaged is false. It only does this while running, and
 * running stays set even after the five-second alarm fires.
 */
package com.netease.ccrecordlive.controller.chat;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.NotificationUtil;
import com.netease.ccrecordlive.R;

public class CountdownNotifier {

    /**
     * 系统断线提示变化事件监听
     */
    public interface OutageListener {
        /**
         * 回调方法
         *
         * @param outaged 断线状态(断线/接连)
         */
        void onOutageChanged(boolean outaged);
    }

    private OutageListener listener;

    /**
     * 已计时的秒数，满5秒视为断线
     */
    private int countdownSeconds = 0;

    /**
     * 计时器运行状态
     */
    private boolean running = false;

    /**
     * 倒计时
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting at 0, the fifth tick after start lifts the count to 5, about five seconds
            // in, and fires the alarm; ticks one to four only reschedule.
            countdownSeconds++;
            Log.debug("TAG_NOTIFICATION_LIVING", "run CountRun _curCountDownTime = " + countdownSeconds, false);
            if (countdownSeconds >= 5) {
                // Resets the count and removes pending ticks but leaves running set, so a later
                // stop() still sends the reconnect notice.
                release();
                NotificationUtil.showMessageNotification(AppResHelper.getString(R.string.title_notification_living_state),
                        AppResHelper.getString(R.string.des_notification_living_disconnect),
                        1011);

                if (listener != null) {
                    listener.onOutageChanged(true);
                }
            } else {
                MainThreadHandler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    public void setListener(OutageListener listener) {
        this.listener = listener;
    }

    /**
     * 开启是否长时间断线定时器
     */
    public void start() {
        Log.debug("TAG_NOTIFICATION_LIVING", "start CountRun isRunningForOut = " + running, false);
        // A second start while running is ignored, so ticks are never scheduled twice.
        if (running) {
            return;
        }
        MainThreadHandler.postDelayed(countdownRunnable, 1000);

        running = true;
    }

    /**
     * 结束是否长时间断线定时器
     */
    public void stop() {
        Log.debug("TAG_NOTIFICATION_LIVING", "stop CountRun And Notify isRunningForOut = " + running, false);
        // Only a stop() after start() notifies anyone, so a stop with no outage in progress shows
        // no reconnect notice.
        if (!running) {
            return;
        }
        running = false;
        release();

        NotificationUtil.showMessageNotification(AppResHelper.getString(R.string.title_notification_living_state),
                AppResHelper.getString(R.string.des_notification_living_reconnect),
                1012);

        if (listener != null) {
            listener.onOutageChanged(false);
        }
    }

    private void release() {

        Log.debug("TAG_NOTIFICATION_LIVING", "release CountRun", false);

        MainThreadHandler.removeCallbacks(countdownRunnable);
        countdownSeconds = 0;
    }

}

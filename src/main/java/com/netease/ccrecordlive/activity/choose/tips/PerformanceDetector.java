/*
 * Checks, at most once per process, whether the device looks too weak for live streaming, and if
 * so shows a non-cancelable tip dialog. checkPerformance first reads available memory: at 1228 MB
 * or less it shows the tip at once, otherwise it starts a background thread. That thread samples
 * the process's share of CPU time and posts the tip to the main thread when the share reaches 70%.
 * stopDetect interrupts the thread.
 */
package com.netease.ccrecordlive.activity.choose.tips;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.MemoryUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class PerformanceDetector {
    /**
     * Static and set before any measuring, so only the first checkPerformance call in the process
     * does anything, across all instances and even if that check is later stopped.
     */
    public static boolean hasDetected;

    private CpuDetectThread detectThread;


    public void checkPerformance() {
        if (hasDetected) {
            Log.debug("TAG_CHOOSE_CHANNEL", "has detect performance and ignore!!", false);
            return;
        }
        hasDetected = true;
        long memory = MemoryUtils.getAvailableMemory(AppContext.getInstance());
        Log.debug("TAG_CHOOSE_CHANNEL", "avail memory: " + memory + "M", false);
        // Memory is in megabytes, as logged above; e.g. 1228 shows the tip, while 1229 moves on to
        // the CPU sample.
        if (memory <= 1228) {
            showPerformanceTip();
        } else {
            // With enough memory, the CPU load is sampled next.
            detectThread = new CpuDetectThread();
            detectThread.owner = this;
            detectThread.start();
        }
    }

    public void stopDetect() {
        if (detectThread != null) {
            try {
                // An interrupt during the 360 ms sleep is caught by the thread's own catch, which
                // still takes the second sample and may still show the tip.
                detectThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            detectThread = null;
        }
    }

    public void showPerformanceTip() {
        DialogHelper.showNonCancelableDialog(AppResHelper.getString(R.string
                .tip_live_performance_detect), AppResHelper.getString(R.string.btn_confirm));
    }

    final class CpuDetectThread extends Thread {
        PerformanceDetector owner;

        @Override
        public void run() {
            float total1 = DeviceUtils.getCpuTotalTime();
            float cpu1 = DeviceUtils.getProcessCpuTime();
            try {
                Thread.sleep(360);
            } catch (Exception e) {
                e.printStackTrace();
            }
            float total2 = DeviceUtils.getCpuTotalTime();
            float cpu2 = DeviceUtils.getProcessCpuTime();
            // Usage is the process's CPU time delta as a percent of the total CPU time delta over
            // about 360 ms; e.g. 30 process ticks out of 40 total give 75%, which shows the tip.
            float usage = (cpu2 - cpu1) * 100 / (total2 - total1);
            Log.debug("TAG_CHOOSE_CHANNEL", "cpu used: " + usage + "%", false);
            if (usage >= 70) {
                // run executes on the worker thread, so the dialog is posted to the main thread
                // through MainThreadHandler.
                MainThreadHandler.post(() -> owner.showPerformanceTip());
            }
        }
    }
}

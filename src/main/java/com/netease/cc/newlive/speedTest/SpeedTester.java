/*
 * Wraps one native speed test. start passes the user's ids to native code as JSON. Native code
 * reports back through postMsg, and handleMessage turns those messages into listener calls on the
 * thread that built the tester. When a report arrives, the tester stops itself and tells its owner
 * through SpeedTestCallback. The owner then calls destroy, and any later posts are dropped.
 */
package com.netease.cc.newlive.speedTest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.newlive.EventListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTester implements Handler.Callback {
    public static interface SpeedTestCallback {

        void onSpeedTestDone(int tester);
    }

    private static int instanceCount = 0;

    /**
     * Each instance takes the next value of the shared static counter, so ids run 0, 1, 2 in
     * creation order and tell testers apart in logs and callbacks.
     */
    private int id = instanceCount++;
    private EventListener listener;
    private boolean started = false;
    private Handler handler;
    private SpeedTestCallback callback;

    public SpeedTester(SpeedTestCallback cb) {
        callback = cb;
        // Bound to the looper of the constructing thread, so every native result is handled there
        // and not on the native thread.
        handler = new Handler(Looper.myLooper(), this);
        Logger.debug("[STM]", "new testor " + id);
    }

    public void start(LiveItem item, EventListener l) {
        Logger.debug("[STM]", "start " + id);
        // The listener is stored before nativeStart because handleMessage calls it for results.
        listener = l;
        nativeStart(buildStartParams(item).toString());
        started = true;
    }

    public void stop() {
        Logger.debug("[STM]", "stop " + id + " " + started);
        // A tester that never started has no native test to stop, so it reports done at once and
        // lets the owner move on.
        if (started) {
            nativeStop();
        } else {
            callback.onSpeedTestDone(id);
        }
    }

    public void destroy() {
        Logger.debug("[STM]", "destroy " + id);
        nativeDestroy();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Logger.debug("[STM]", "handle msg " + id + " what " + msg.what);
        String reportst;
        switch (msg.what) {
            case 5001:
                listener.onResolutionChanged(msg.arg1, msg.arg2);
                break;
            case 5002:
                reportst = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(reportst);
                    // optInt yields 0 for any missing or non-numeric field, so a partial report
                    // still reaches the listener with zeros in the gaps.
                    listener.onEncoderConfigChanged(jsonObject.optInt("code"),
                            jsonObject.optInt("duration"),
                            jsonObject.optInt("speed"),
                            jsonObject.optInt("network"),
                            jsonObject.optInt("vbr_level"),
                            jsonObject.optInt("vbr"), false, jsonObject.optInt("mode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when parsing failed: the test is stopped and the owner is told it is
                // done, whatever the report held.
                stop();
                callback.onSpeedTestDone(id);
                break;
            case 5003:
                stop();
                break;
        }
        return false;
    }

    /**
     * Any exception while copying the user fields is caught and printed, so native code may
     * receive an object that lacks the later keys.
     */
    private JSONObject buildStartParams(LiveItem item) {
        JSONObject json = new JSONObject();
        try {
            json.put("ccid", item.userInfo.ccid);
            json.put("uid", item.userInfo.uid);
            json.put("channelid", item.userInfo.channelId);
            json.put("transformerid", item.userInfo.transformerId);
            json.put("networkType", item.userInfo.networkType);
            json.put("livetype", item.userInfo.liveType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Entry for the native tester: results arrive on its own thread and are moved onto this
     * tester's handler (5001 progress, 5002 report, 5003 stop). Dropped after destroy.
     */
    public void postMsg(int what, int arg1, int arg2, String data) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, arg1, arg2, data).sendToTarget();
        }
    }

    public native void nativeStart(String json);

    public native void nativeStop();

    public native void nativeDestroy();
}

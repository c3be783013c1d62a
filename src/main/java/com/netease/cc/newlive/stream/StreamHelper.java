/*
 * Static helpers for live tasks. One builds the live-info JSON sent to the link when a task is
 * created or its game type changes. The other checks the item's user fields when debug is on.
 */
package com.netease.cc.newlive.stream;

import android.util.Log;
import android.widget.Toast;

import com.netease.cc.newlive.CCLiveConstants;
import com.netease.cc.newlive.LiveConfig2;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.encoder.VideoEncoder;
import com.netease.cc.newlive.utils.ConfigUtils;
import com.netease.cc.newlive.utils.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamHelper {
    static String buildLiveInfoJson(LiveItem item) {
        JSONObject json = new JSONObject();
        try {
            LiveConfig2 lc = item.streamConfig;
            JSONObject vp = new JSONObject();
            vp.put("width", lc.getVideoWidth());
            vp.put("height", lc.getVideoHeight());
            vp.put("vbr", lc.getVideoBitrate());
            vp.put("fps", lc.getFps());
            vp.put("video_quality", lc.getQuality());
            // Only orientation 1 is sent as horizontal; every other value gives 0.
            vp.put("horizontal", lc.getOrientation() == 1 ? 1 : 0);
            // Both config values are passed exactly as ConfigUtils.getConfig returns them, without
            // conversion.
            vp.put("enable_udp_stream", ConfigUtils.getConfig(item.context, "enable_udp_stream"));
            vp.put("enable_merge_stream", ConfigUtils.getConfig(item.context, "merge_stream"));
            vp.put("conmic", lc.getMaxRetries());
            vp.put("conmic_ccid", lc.getTimestamp());
            vp.put("conmic_session_id", lc.getSessionId());
            vp.put("enable_hevc", VideoEncoder.isHevcReady() ? 1 : 0);
            json.put("liveinfo", vp);
            json.put("userinfo", item.userInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static void verifyItemIntegrity(LiveItem item) {
        if (DebugConfig.enabled) {
            // Problems are collected into one message, which is logged and shown as a long toast.
            // Nothing is thrown for them, so the caller carries on.
            StringBuffer sb = new StringBuffer();
            // A captureType of -1 is rejected only in screen capture mode.
            if (item.config.getCaptureMode() == CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE) {
                if (item.userInfo.captureType == -1) {
                    sb.append("invalid capture type ").append(item.userInfo.captureType).append("\n");
                }
            }
            if (item.userInfo.clientType.isEmpty()) {
                sb.append("invalid client type ").append(item.userInfo.clientType).append("\n");
            }
            // src counts as invalid when it is empty or the literal text unknown.
            if (item.userInfo.src.isEmpty() || item.userInfo.src.equals("unknown")) {
                sb.append("invalid src ").append(item.userInfo.src).append("\n");
            }
            if (!sb.toString().isEmpty()) {
                Log.e("[Verify]", "Integrity Error " + sb.toString());
                Toast.makeText(item.context, sb.toString() , Toast.LENGTH_LONG).show();
            }
        }
    }
}

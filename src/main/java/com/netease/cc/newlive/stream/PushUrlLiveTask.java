/*
 * A live task that pushes to a URL from the stream config instead of asking the link to create and
 * delete a task. start feeds locally built parameters straight into onEvent, and stop reports
 * completion by itself.
 */
package com.netease.cc.newlive.stream;

import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUrlLiveTask extends LiveTask {
    PushUrlLiveTask(LiveItem item, ICapture cap, NativeVLink vl, LiveTaskListener l) {
        super(item, cap, vl, l);
    }

    @Override
    public void createLiveTask() {
        // Runs synchronously inside start, right after the state becomes START_LIVE, so onEvent's
        // state check passes.
        onEvent(buildPushParams());
    }

    @Override
    protected void deleteLiveTask(boolean immediate) {
        Logger.info(tag, "stop live task " + immediate);
        // Posting delays onTaskEvent until after stop returns. The null report makes reportStat
        // send null link fields.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onTaskEvent(0, null);
            }
        });
    }

    private String buildPushParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("pushurl", item.streamConfig.getPushUrl());
            json.put("pushkey", item.streamConfig.getPushKey());
            JSONObject p = new JSONObject();
            p.put("width", item.streamConfig.getVideoWidth());
            p.put("height", item.streamConfig.getVideoHeight());
            p.put("fps", item.streamConfig.getFps());
            p.put("vbr", item.streamConfig.getVideoBitrate());
            // An audio codec of 1 makes addAudioParams choose encoder type 2.
            p.put("audio_codec", 1);
            json.put("videoparam", p);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}

/*
 * Stand-in for the "vlink" live-task half of the native library libnewcclivevideo (the natives of
 * com.netease.cc.newlive.stream.NativeVLink), as a Robolectric shadow. The real library asks the
 * live servers for a task and a CDN push address. This one answers createVLinkLiveTask from the
 * request: videoparam echoes the requested size, fps and bitrate (HEVC when the request offers
 * it), and "pushurl" names the ingest, a LoopbackStreamSink on this machine, with the anchor's
 * ccid as stream name. deleteVLinkLiveTask reports the task's live time (1010). Title, game type,
 * multi-live flag and video-link requests are kept as task state.
 */
package standin.newcclivevideo;

import android.content.Context;

import com.netease.cc.newlive.stream.NativeVLink;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeVLink.class)
public class ShadowNativeVLink {
    private static final int EVENT_TASK_CREATED = 1001;
    private static final int EVENT_TASK_FINISHED = 1010;
    private static final int ERROR_CREATE_TASK = -4002;

    @RealObject
    private NativeVLink realLink;

    private int taskId = -1;
    private long taskStartMs = 0;
    private String title = "";
    private String liveInfoJson = "";
    private int multiLiveFlag = 0;
    private boolean videoLinkRequested = false;

    @Implementation
    protected void createNativeInstance(Context context) {
        realLink.nativeVlinkMgr = System.identityHashCode(this);
    }

    @Implementation
    protected void destroyNativeHandle() {
        realLink.nativeVlinkMgr = 0;
    }

    @Implementation
    protected void createVLinkLiveTask(String jsonParam, int taskId) {
        this.taskId = taskId;
        this.liveInfoJson = jsonParam;
        try {
            JSONObject req = new JSONObject(jsonParam);
            JSONObject liveInfo = req.getJSONObject("liveinfo");
            JSONObject user = req.optJSONObject("userinfo");
            int width = liveInfo.optInt("width");
            int height = liveInfo.optInt("height");
            if (width <= 0 || height <= 0 || liveInfo.optInt("fps") <= 0) {
                realLink.postMsg(ERROR_CREATE_TASK, -1, 0, null);
                return;
            }
            if (user != null && user.has("title")) {
                title = user.optString("title");
            }
            JSONObject video = new JSONObject();
            video.put("width", width);
            video.put("height", height);
            video.put("fps", liveInfo.optInt("fps"));
            video.put("vbr", liveInfo.optInt("vbr"));
            video.put("encmode", liveInfo.optInt("enable_hevc") == 1 ? 3 : 0);
            video.put("adaptive_bitrate", false);
            video.put("audio_codec", 1);
            JSONObject reply = new JSONObject();
            reply.put("videoparam", video);
            String stream = user != null ? String.valueOf(user.optInt("ccid")) : String.valueOf(taskId);
            reply.put("pushurl", LoopbackStreamSink.getDefault().url("live/" + stream));
            taskStartMs = System.currentTimeMillis();
            realLink.postMsg(EVENT_TASK_CREATED, 0, 0, reply.toString());
        } catch (JSONException e) {
            realLink.postMsg(ERROR_CREATE_TASK, -2, 0, null);
        }
    }

    @Implementation
    protected void deleteVLinkLiveTask(boolean immediate) {
        String report = null;
        if (taskStartMs > 0) {
            long liveSeconds = (System.currentTimeMillis() - taskStartMs) / 1000;
            try {
                JSONObject o = new JSONObject();
                o.put("livetime", liveSeconds);
                o.put("uv", 0);
                o.put("valid", liveSeconds > 0);
                report = o.toString();
            } catch (JSONException ignore) {
            }
        }
        taskStartMs = 0;
        realLink.postMsg(EVENT_TASK_FINISHED, taskId, 0, report);
    }

    @Implementation
    protected void setLiveTitle(String title) {
        this.title = title;
    }

    @Implementation
    protected void resetGameType(String jsonParam) {
        this.liveInfoJson = jsonParam;
    }

    @Implementation
    protected void setMultLiveFlag(int flag) {
        this.multiLiveFlag = flag;
    }

    @Implementation
    protected void accessVideoLink() {
        videoLinkRequested = true;
    }

    @Implementation
    protected void exitVideoLink() {
        videoLinkRequested = false;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVideoLinkRequested() {
        return videoLinkRequested;
    }
}

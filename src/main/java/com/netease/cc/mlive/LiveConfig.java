/*
 * Holds the settings a live stream session starts with: capture input size and dpi, encoded video
 * size, fps and vbr, orientation, the uid, urs, token and src values, a push URL with an optional
 * list of candidate URLs, a MediaProjection and the main stream RenderRect. Values are gathered in
 * the nested Builder and fixed in the private constructor. There, the quality level decides
 * whether the builder's own video size, fps and vbr are kept or replaced by a preset keyed on
 * orientation. After construction, setters change single fields, and copy() overwrites one config
 * with another's values. The candidate URL list is copied whenever it is taken from the builder or
 * from another config.
 */
package com.netease.cc.mlive;

import android.content.res.Configuration;
import android.media.projection.MediaProjection;

import com.netease.cc.mlive.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveConfig {

    private int fps = 0;
    private int vbr = 0;

    private int inputWidth = 0;
    private int inputHeight = 0;
    private int screenDpi = 0;

    private int videoWidth = 0;
    private int videoHeight = 0;

    private int orientation = 0;

    private long uid = 0;
    private String urs = "";
    private String token = "";
    private String pushUrl = "";
    /**
     * Null when no candidate list was given; clearCandidatePushUrls also returns it to null rather
     * than emptying it.
     */
    private List<String> candidatePushUrls = null;
    private String src = "";
    /**
     * Level 1 keeps the builder's own size, fps and vbr, levels 2 to 6 pick presets, and any other
     * value gets the same values as level 3.
     */
    private int videoQuality = 3;

    /**
     * Non-null after construction: the constructor creates its own RECT_TYPE_MAIN rect and copies
     * the builder's rect into it, so the builder's object is never kept.
     */
    private RenderRect mainStreamRenderRect = null;

    private boolean matchVideoSizeWithScreen = true;

    private MediaProjection mediaProjection = null;

    /**
     * Order matters here: orientation and videoQuality must be assigned before parseLiveQuality
     * runs, because it reads both fields to choose the video size.
     */
    private LiveConfig(Builder builder) {
        this.orientation = builder.orientation;
        this.token = builder.token;
        this.pushUrl = builder.pushUrl;
        this.mediaProjection = builder.mediaProjection;
        this.uid = builder.uid;
        this.urs = builder.urs;
        this.src = builder.src;
        this.videoQuality = builder.videoQuality;
        this.matchVideoSizeWithScreen = builder.matchVideoSizeWithScreen;
        this.candidatePushUrls = Builder.copyMultiPushUrls(builder.candidatePushUrls);

        this.inputWidth = builder.inputWidth;
        this.inputHeight = builder.inputHeight;
        screenDpi = builder.dpi;

        parseLiveQuality(builder);

        if (mainStreamRenderRect == null) {
            mainStreamRenderRect = new RenderRect.Builder().withType(RenderRect.RECT_TYPE_MAIN).build();
        }
        // RenderRect.copy ignores a null rect or one whose type is not RECT_TYPE_MAIN, so in those
        // cases the main rect keeps its defaults.
        mainStreamRenderRect.copy(builder.mainRenderRect);
    }

    /**
     * Only quality 1 reads the builder's fps, vbr and video size; every preset ignores them. For
     * example, quality 4 with ORIENTATION_PORTRAIT gives 960x720 at 25 fps and vbr 1500, and with
     * any other orientation the sides swap to 720x960.
     */
    private void parseLiveQuality(Builder builder) {
        switch (videoQuality) {
        case 1:
            fps = builder.fps;
            vbr = builder.vbr;
            videoWidth = builder.videoWidth;
            videoHeight = builder.videoHeight;
            break;
        case 2:
            fps = 15;
            vbr = 800;
            // The larger side goes to width only when orientation equals
            // Configuration.ORIENTATION_PORTRAIT; the default orientation 0 is not that constant,
            // so it gets the smaller width.
            videoWidth = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 640 : 480;
            videoHeight = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 480 : 640;
            break;
        case 3:
            fps = 20;
            vbr = 1200;
            videoWidth = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 720 : 640;
            videoHeight = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 640 : 720;
            break;
        case 4:
            fps = 25;
            vbr = 1500;
            videoWidth = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 960 : 720;
            videoHeight = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 720 : 960;
            break;
        case 5:
            fps = 30;
            vbr = 2000;
            videoWidth = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 1280 : 1080;
            videoHeight = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 1080 : 1280;
            break;
        case 6:
            fps = 30;
            vbr = 4000;
            videoWidth = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 1280 : 720;
            videoHeight = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 720 : 1280;
            break;
        // Unknown levels, including 0 and negative values, get the same fps, vbr and sizes as
        // level 3.
        default:
            fps = 20;
            vbr = 1200;
            videoWidth = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 720 : 640;
            videoHeight = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 640 : 720;
            break;
        }
    }

    /**
     * Logs only when a list was present, so repeated calls log once.
     */
    public void clearCandidatePushUrls() {
        if (this.candidatePushUrls != null) {
            this.candidatePushUrls = null;
            LogUtil.LOGF("[multi_pushurl]", "clear candidate");
        }
    }

    /**
     * Copies the already resolved fps, vbr and video size rather than re-running parseLiveQuality,
     * so no preset is applied again. A null argument leaves this config unchanged.
     */
    public void copy(LiveConfig liveParams) {
        if (liveParams == null) {
            return;
        }

        this.fps = liveParams.fps;
        this.vbr = liveParams.vbr;

        this.inputWidth = liveParams.inputWidth;
        this.inputHeight = liveParams.inputHeight;
        this.screenDpi = liveParams.screenDpi;

        this.videoWidth = liveParams.videoWidth;
        this.videoHeight = liveParams.videoHeight;

        this.orientation = liveParams.orientation;
        this.token = liveParams.token;
        this.pushUrl = liveParams.pushUrl;
        this.mediaProjection = liveParams.mediaProjection;
        this.uid = liveParams.uid;
        this.urs = liveParams.urs;
        this.src = liveParams.src;
        this.matchVideoSizeWithScreen = liveParams.matchVideoSizeWithScreen;
        // Copies into the existing main rect instead of replacing it, so a caller holding the
        // object from getMainStreamRenderRect sees the new values.
        this.mainStreamRenderRect.copy(liveParams.mainStreamRenderRect);
        this.candidatePushUrls = Builder.copyMultiPushUrls(liveParams.candidatePushUrls);
    }

    /**
     * Returns the internal list itself, which may be null; removals through removeCandidatePushUrl
     * are visible to callers that kept it.
     */
    public List<String> getCandidatePushUrls() {
        return candidatePushUrls;
    }

    public int getFps() {
        return this.fps;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public RenderRect getMainStreamRenderRect() {
        return mainStreamRenderRect;
    }

    public final MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public int getScreenDpi() {
        return this.screenDpi;
    }

    public String getSrc() {
        return src;
    }

    public String getToken() {
        return token;
    }

    public long getUid() {
        return uid;
    }

    public String getUrs() {
        return urs;
    }

    public int getVbr() {
        return this.vbr;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isMatchVideoSizeWithScreen() {
        return matchVideoSizeWithScreen;
    }

    /**
     * Removes the first entry equal to url; does nothing when the list is null or url is absent.
     */
    public void removeCandidatePushUrl(String url) {
        if (this.candidatePushUrls != null) {
            this.candidatePushUrls.remove(url);
        }
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /**
     * Updates only the stored numbers; the main RenderRect's input size is not touched here.
     */
    public void setInputSize(int width, int height) {
        this.inputWidth = width;
        this.inputHeight = height;
    }

    public void setInputSize(int width, int height, int dpi) {
        this.inputWidth = width;
        this.inputHeight = height;
        this.screenDpi = dpi;
    }

    public void setMediaProjection(MediaProjection mp) {
        this.mediaProjection = mp;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPushUrl(String url) {
        this.pushUrl = url;
    }

    public void setVbr(int vbr) {
        this.vbr = vbr;
    }

    public void setVideoHeight(int height) {
        this.videoHeight = height;
    }

    /**
     * Sets the encoded size directly after construction, bypassing the quality presets.
     */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setVideoWidth(int width) {
        this.videoWidth = width;
    }

    /**
     * Leaves out the token, the candidate list and the MediaProjection.
     */
    @Override
    public String toString() {
        return "inputW(" + inputWidth + ") " + "inputH(" + inputHeight + ") " + "inputDpi(" + screenDpi + ") "

                + " videoConfig: " + "w(" + videoWidth + ") " + "h:(" + videoHeight + ") " + "fps(" + fps + ") " + "vbr(" + vbr + ") " + "orientation(" + orientation + ") "
                + "matchVideoSizeWithScreen(" + matchVideoSizeWithScreen + ") " + "uid(" + uid + ") " + "urs(" + urs + ") " + "src(" + src + ") " + "pushurl(" + pushUrl + ")";
    }

    /**
     * Each with* call returns the same builder for chaining, and build() can be called repeatedly
     * to make separate configs from the current state.
     */
    public static final class Builder {

        private int fps = 0;
        private int vbr = 0;

        private int inputWidth = 0;
        private int inputHeight = 0;
        private int dpi = 0;

        private int videoWidth = 0;
        private int videoHeight = 0;

        private int orientation = 0;

        private String token = "";
        private String pushUrl = "";
        private List<String> candidatePushUrls = null;
        private MediaProjection mediaProjection;
        private long uid = 0;
        private String urs = "";
        private String src = "";
        private int videoQuality = 3;

        private boolean matchVideoSizeWithScreen = true;

        private RenderRect mainRenderRect = null;

        /**
         * Returns a new ArrayList with the same elements in the same order, or null for null
         * input; the strings themselves are shared.
         */
        public static List<String> copyMultiPushUrls(List<String> candidatePushUrls) {
            List<String> dst = null;

            if (candidatePushUrls != null) {
                dst = new ArrayList<String>();
                dst.addAll(candidatePushUrls);
            }

            return dst;
        }

        /**
         * Build the config
         */
        public LiveConfig build() {
            return new LiveConfig(this);
        }

        public Builder matchVideoRatioWithScreen(boolean matchVideoSizeWithScreen) {
            this.matchVideoSizeWithScreen = matchVideoSizeWithScreen;
            return this;
        }

        public Builder withFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder withInputSize(int width, int height) {
            this.inputWidth = width;
            this.inputHeight = height;
            return this;
        }

        public Builder withInputSize(int width, int height, int dpi) {
            this.inputWidth = width;
            this.inputHeight = height;
            this.dpi = dpi;
            return this;
        }

        /**
         * Only with level 1 do withFps, withVbr and withVideoInfo reach the built config; other
         * levels overwrite those values.
         */
        public Builder withLiveQuality(int quality) {
            this.videoQuality = quality;
            return this;
        }

        /**
         * The rect's values are copied at build time rather than the object being kept, and only a
         * rect of type RECT_TYPE_MAIN is taken over.
         */
        public Builder withMainRenderRect(RenderRect rr) {
            this.mainRenderRect = rr;
            return this;
        }

        public Builder withMediaProjection(MediaProjection mp) {
            this.mediaProjection = mp;
            return this;
        }

        public Builder withMultiPushUrls(List<String> candidatePushUrls) {
            this.candidatePushUrls = Builder.copyMultiPushUrls(candidatePushUrls);
            return this;
        }

        public Builder withOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder withPushUrl(String pushUrl) {
            this.pushUrl = pushUrl;
            return this;
        }

        public Builder withSrc(String src) {
            this.src = src;
            return this;
        }

        public Builder withToken(String token) {
            this.token = token;
            return this;
        }

        public Builder withUid(long uid) {
            this.uid = uid;
            return this;
        }

        /**
         * Parses a decimal id. Null or non-numeric text is caught, its stack trace printed and uid
         * set to 0; for example "12345" gives 12345 and "12a" gives 0.
         */
        public Builder withUid(String uid) {
            long ret = 0;
            try {
                ret = Long.valueOf(uid);
            } catch (Exception e) {
                e.printStackTrace();
                ret = 0;
            }
            this.uid = ret;
            return this;
        }

        public Builder withUrs(String urs) {
            this.urs = urs;
            return this;
        }

        public Builder withVbr(int vbr) {
            this.vbr = vbr;
            return this;
        }

        /**
         * The kbps argument is stored as vbr.
         */
        public Builder withVideoInfo(int width, int height, int fps, int kbps) {
            this.videoWidth = width;
            this.videoHeight = height;
            this.fps = fps;
            this.vbr = kbps;
            return this;
        }
    }

}

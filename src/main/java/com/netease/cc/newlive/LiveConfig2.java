/*
 * Holds the settings for one live push session: capture input size and dpi, encoded video size,
 * frame rate and bitrate, orientation, push address and key, audio and capture switches, a screen
 * projection and a render layer. Instances come only from LiveConfigBuilder.build, which passes
 * the builder to the private constructor. The constructor copies fields, then derives video size,
 * frame rate and bitrate from a quality level, so orientation and quality must already be assigned
 * when that preset runs. copyFrom later overwrites most settings from another config, and the
 * setters let callers adjust sizes and rates after building.
 */
package com.netease.cc.newlive;

import android.media.projection.MediaProjection;

import java.util.ArrayList;
import java.util.List;

public class LiveConfig2 {

    /**
     * Frame rate and bitrate are filled by applyQualityPreset during construction; these zeros
     * only last until then.
     */
    private int fps = 0;
    private int videoBitrate = 0;
    /**
     * Size and dpi of the capture source; zero means not yet known.
     */
    private int inputWidth = 0;
    private int inputHeight = 0;
    private int inputDpi = 0;
    /**
     * Encoded output size; the presets swap width and height by orientation.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Only the value 1 is tested: it puts the larger preset dimension in the width.
     */
    private int orientation = 0;
    private String pushUrl = "";
    private String pushKey = "";
    private MediaProjection mediaProjection;
    /**
     * Holds a private copy made by LiveConfigBuilder.copyList, or null when no list was given.
     */
    private List<String> urlList = null;
    private String sessionId;
    private boolean videoEnabled = true;
    private int captureType = 0;
    private boolean captureEnabled = true;

    /**
     * Overwritten in the constructor by the builder's maxRetries, so the default of 3 here never
     * reaches a built config.
     */
    private int quality = 3; // 分辨率档位, 1 为自定义, 其余为预设
    /**
     * Always replaced in the constructor by a new type-1 layer.
     */
    private RenderLayer renderLayer = null;
    private boolean matchVideoSizeWithScreen = true; //视频分辨率是否与屏幕分辨率保持一致
    private boolean audioEnabled = false; //音频是否启用
    /**
     * Not set from the builder; stays 0 until setMaxRetries, and copyFrom does not copy it.
     */
    private int maxRetries = 0;
    private long timestamp = 0;

    private boolean screenMode = false; //录屏模式

    private LiveConfig2(LiveConfigBuilder builder) {
        this.orientation = builder.orientation;
        this.pushUrl = builder.pushUrl;
        this.pushKey = builder.pushKey;
        this.videoEnabled = builder.videoEnabled;
        this.captureType = builder.captureType;
        this.captureEnabled = builder.captureEnabled;
        this.mediaProjection = builder.mediaProjection;
        this.timestamp = builder.timestamp;

        // The builder's maxRetries becomes the quality level; with the builder default 4 a config
        // gets 15 fps, bitrate 1500 and 720x960, or 960x720 when orientation is 1.
        this.quality = builder.maxRetries;
        this.matchVideoSizeWithScreen = builder.matchVideoSizeWithScreen;
        this.audioEnabled = builder.audioEnabled;
        this.screenMode = builder.screenMode;

        // Copied again, so later changes to the builder's list do not reach this config.
        this.urlList = LiveConfigBuilder.copyList(builder.urlList);
        this.inputWidth = builder.inputWidth;
        this.inputHeight = builder.inputHeight;
        this.inputDpi = builder.inputDpi;
        // Must run after orientation and quality are assigned above, since the preset reads both.
        applyQualityPreset(builder);

        // renderLayer is still null at this point, so this always creates a fresh type-1 layer.
        if (renderLayer == null) {
            renderLayer = new RenderLayer.RenderLayerBuilder()
                    .setType(1)
                    .build();
        }
        // RenderLayer.copyFrom returns without change when the builder's layer is null or its type
        // is not 1, leaving the default layer in place.
        renderLayer.copyFrom(builder.renderLayer);
    }

    /**
     * Level 1 takes fps, bitrate and size straight from the builder; levels 2 to 7 are fixed
     * presets; any other value takes the default branch of 20 fps and bitrate 1200. Each preset
     * puts the larger dimension in the width only when orientation is 1, e.g. level 3 gives
     * 640x720 with orientation 0 and 720x640 with orientation 1.
     */
    private void applyQualityPreset(LiveConfigBuilder builder) {
        switch (quality) {
            case 1:
                // Custom level: builder values that were never set stay zero, and nothing here
                // checks them.
                this.fps = builder.fps;
                this.videoBitrate = builder.videoBitrate;
                this.videoWidth = builder.videoWidth;
                this.videoHeight = builder.videoHeight;
                break;
            case 2:
                this.fps = 15;
                this.videoBitrate = 800;
                this.videoWidth = orientation == 1 ? 640 : 480;   //横竖屏
                this.videoHeight = orientation == 1 ? 480 : 640;
                break;
            case 3:
                this.fps = 15;
                this.videoBitrate = 1200;
                this.videoWidth = orientation == 1 ? 720 : 640;
                this.videoHeight = orientation == 1 ? 640 : 720;
                break;
            case 4:
                this.fps = 15;
                this.videoBitrate = 1500;
                this.videoWidth = orientation == 1 ? 960 : 720;
                this.videoHeight = orientation == 1 ? 720 : 960;
                break;
            case 5:
                this.fps = 20;
                this.videoBitrate = 2000;
                this.videoWidth = orientation == 1 ? 1280 : 1080;
                this.videoHeight = orientation == 1 ? 1080 : 1280;
                break;
            case 6:
                this.fps = 25;
                this.videoBitrate = 2500;
                this.videoWidth = orientation == 1 ? 1280 : 1080;
                this.videoHeight = orientation == 1 ? 1080 : 1280;
                break;
            case 7:
                this.fps = 30;
                this.videoBitrate = 4000;
                this.videoWidth = orientation == 1 ? 1280 : 720;
                this.videoHeight = orientation == 1 ? 720 : 1280;
                break;
            default:
                this.fps = 20;
                this.videoBitrate = 1200;
                this.videoWidth = orientation == 1 ? 720 : 640;
                this.videoHeight = orientation == 1 ? 640 : 720;
                break;
        }
    }

    /**
     * Overwrites this config from another; a null argument changes nothing. timestamp, sessionId
     * and maxRetries are not copied and keep this instance's values.
     */
    public void copyFrom(LiveConfig2 config) {
        if (config == null) return;

        this.fps = config.fps;
        this.videoBitrate = config.videoBitrate;
        this.inputWidth = config.inputWidth;
        this.inputHeight = config.inputHeight;
        this.inputDpi = config.inputDpi;
        this.quality = config.quality;

        // A zero width or height in the source counts as unset and keeps the current value; e.g. a
        // source of 0x1280 over 720x960 yields 720x1280.
        this.videoWidth = config.videoWidth == 0 ? this.videoWidth : config.videoWidth;
        this.videoHeight = config.videoHeight == 0 ? this.videoHeight : config.videoHeight;
        this.orientation = config.orientation;
        this.screenMode = config.screenMode;
        this.pushUrl = config.pushUrl;
        this.pushKey = config.pushKey;
        this.videoEnabled = config.videoEnabled;
        this.captureType = config.captureType;
        this.captureEnabled = config.captureEnabled;
        this.mediaProjection = config.mediaProjection;
        this.matchVideoSizeWithScreen = config.matchVideoSizeWithScreen;

        // Copies into the existing layer instead of sharing the source's, and only when both
        // layers have the same type.
        this.renderLayer.copyFrom(config.renderLayer);
        this.audioEnabled = config.audioEnabled;

        // A fresh copy, so removeUrl on one config does not alter the other's list.
        this.urlList = LiveConfigBuilder.copyList(config.urlList);
    }



    public int getFps() {
        return fps;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getQuality() {
        return quality;
    }


    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getInputWidth() {
        return inputWidth;
    }

    public int getInputHeight() {
        return inputHeight;
    }

    public int getInputDpi() {
        return inputDpi;
    }

    public boolean isScreenMode() {
        return screenMode;
    }

    public void setScreenMode(boolean screenMode) {
        this.screenMode = screenMode;
    }

    /**
     * Changes only this config; the render layer's own video size is not touched here.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setInputSize(int inputWidth, int inputHeight) {
        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
    }

    public void setInputSizeAndDpi(int inputWidth, int inputHeight, int inputDpi) {
        this.inputWidth = inputWidth;
        this.inputHeight = inputHeight;
        this.inputDpi = inputDpi;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getPushKey() {
        return pushKey;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public int getCaptureType() {
        return captureType;
    }

    public boolean isCaptureEnabled() {
        return captureEnabled;
    }

    public final MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public boolean isMatchVideoSizeWithScreen() {
        return matchVideoSizeWithScreen;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * Returns the internal list itself, so changes made through it show in later calls; may be
     * null.
     */
    public List<String> getUrlList() {
        return urlList;
    }

    /**
     * Removes only the first equal entry; no change when the list is null or lacks the URL.
     */
    public void removeUrl(String url) {
        if (urlList != null) {
            urlList.remove(url);
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setMaxRetries(int retries) {
        this.maxRetries = retries;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Log summary of input, video and push-address settings; the push key and URL list are left
     * out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("inputW(").append(inputWidth).append(") ").append("inputH(").append(inputHeight).append(") ").append("inputDpi(").append(inputDpi).append(") ") //inputConfig
                .append(" videoConfig: ").append("w(").append(videoWidth).append(") ") //videoConfig
                .append("h:(").append(videoHeight).append(") ")
                .append("fps(").append(fps).append(") ")
                .append("vbr(").append(videoBitrate).append(") ")
                .append("quality(").append(quality).append(") ")
                .append("orientation(").append(orientation).append(") ")
                .append("matchVideoSizeWithScreen(").append(matchVideoSizeWithScreen).append(") ")
                .append("pushurl(").append(pushUrl).append(")"); //pushurl
        return sb.toString();
    }

    /**
     * Collects settings with defaults (quality level 4 through maxRetries, video on, capture on,
     * audio off) for build. A builder can be reused, and each build makes its own copy of the URL
     * list.
     */
    public static final class LiveConfigBuilder {
        private int fps = 0;
        private int videoBitrate = 0;
        private int inputWidth = 0;
        private int inputHeight = 0;
        private int inputDpi = 0;
        private int videoWidth = 0;
        private int videoHeight = 0;
        private int orientation = 0;
        private String sessionId = "";
        private String pushUrl = "";
        private String pushKey = "";
        private boolean videoEnabled = true;
        private int captureType = 0;
        private boolean captureEnabled = true;
        private MediaProjection mediaProjection;
        private List<String> urlList = null;
        private long timestamp = 0;
        private String tag = "";
        private String extra = "";

        private int maxRetries = 4; //构建时用作 quality
        private boolean matchVideoSizeWithScreen = true; //视频分辨率是否与屏幕分辨率保持一致
        private boolean audioEnabled = false; //音频是否启用
        private boolean screenMode = false;

        private RenderLayer renderLayer = null;

        public LiveConfigBuilder setInputSizeAndDpi(int width, int height, int dpi) {
            this.inputWidth = width;
            this.inputHeight = height;
            this.inputDpi = dpi;
            return this;
        }

        public LiveConfigBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public LiveConfigBuilder setPushUrl(String pushUrl) {
            this.pushUrl = pushUrl;
            return this;
        }

        /**
         * 推流的流名（投屏二维码中的 ccid）
         */
        public LiveConfigBuilder setPushKey(String pushKey) {
            this.pushKey = pushKey;
            return this;
        }

        public LiveConfigBuilder setVideoEnabled(boolean videoEnabled) {
            this.videoEnabled = videoEnabled;
            return this;
        }

        public LiveConfigBuilder setCaptureType(int captureType) {
            this.captureType = captureType;
            return this;
        }

        public LiveConfigBuilder setCaptureEnabled(boolean captureEnabled) {
            this.captureEnabled = captureEnabled;
            return this;
        }

        /**
         * Copies the list, so later changes by the caller do not reach the builder.
         */
        public LiveConfigBuilder setUrlList(final List<String> urlList) {
            this.urlList = copyList(urlList);
            return this;
        }

        public LiveConfigBuilder setMediaProjection(MediaProjection mediaProjection) {
            this.mediaProjection = mediaProjection;
            return this;
        }

        /**
         * Parses a decimal long; a null or unparsable string makes Long.valueOf throw, which is
         * caught, printed and turned into 0. E.g. "1500" gives 1500 and "abc" gives 0.
         */
        public LiveConfigBuilder setTimestampFromString(String timestamp) {
            try {
                this.timestamp = Long.valueOf(timestamp);
            } catch (Exception e) {
                e.printStackTrace();
                this.timestamp = 0;
            }
            return this;
        }

        /**
         * Sets the value the built config uses as its quality level, not the config's maxRetries.
         */
        public LiveConfigBuilder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public LiveConfigBuilder setMatchVideoSizeWithScreen(boolean matchVideoSizeWithScreen) {
            this.matchVideoSizeWithScreen = matchVideoSizeWithScreen;
            return this;
        }

        public LiveConfigBuilder setAudioEnabled(boolean audioEnabled) {
            this.audioEnabled = audioEnabled;
            return this;
        }


        /**
         * Shallow copy into a new ArrayList; null in gives null out, and an empty list gives a new
         * empty list.
         */
        public static List<String> copyList(List<String> list) {
            List<String> result = null;
            if (list != null) {
                result = new ArrayList<>();
                result.addAll(list);
            }
            return result;
        }

        /**
         * Each call makes a new config with its own render layer and its own list copy.
         */
        public LiveConfig2 build() {
            return new LiveConfig2(this);
        }
    }
}

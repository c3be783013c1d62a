/*
 * Carries the capture setup that the engine's config constructor consumes. It is built through
 * Builder, which defaults to CAMERA_LIVE and URL type CC. The private constructor copies the
 * builder's values once, so later builder calls do not change an already-built config. The builder
 * has setters only for mode and URL type, so glView stays null and enabled stays false in every
 * config it builds.
 */
package com.netease.cc.newlive;

import android.opengl.GLSurfaceView;

import com.netease.cc.newlive.CCLiveConstants.CAPTURE_MODE;
import com.netease.cc.newlive.CCLiveConstants.URL_TYPE;

/**
 * <p>功能：初始化开播需要的信息</p>
 */
public class LiveConfig {
    private GLSurfaceView glView;
    private CAPTURE_MODE captureMode;
    private URL_TYPE urlType;
    private boolean enabled;

    private LiveConfig(Builder builder) {
        glView = builder.glView;
        captureMode = builder.captureMode;
        urlType = builder.urlType;
        enabled = builder.enabled;
    }

    public GLSurfaceView getGLView() {
        return glView;
    }

    public CAPTURE_MODE getCaptureMode() {
        return captureMode;
    }

    public URL_TYPE getUrlType() {
        return urlType;
    }


    public boolean isEnabled() {
        return enabled;
    }

     @Override
    public String toString() {
        // Omits glView and enabled, so two configs with the same text can still differ.
        return "captureMode=" + captureMode + " urlType=" + urlType;
    }

    public static final class Builder {
        private GLSurfaceView glView = null;
        /**
         * These defaults apply whenever the matching setter is not called before build.
         */
        private CAPTURE_MODE captureMode = CAPTURE_MODE.CAMERA_LIVE;
        private URL_TYPE urlType = URL_TYPE.CC;
        private boolean enabled =  false;

        public Builder setCaptureMode(CAPTURE_MODE captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setUrlType(URL_TYPE urlType) {
            this.urlType = urlType;
            return this;
        }

        public LiveConfig build() {
            return new LiveConfig(this);
        }

    }

}

/*
 * Callback contract for live events, encoder configuration changes and resolution changes; each
 * arrives through its own method.
 */
package com.netease.cc.newlive;

public interface EventListener {

    void onEvent(int repeat, int event, int mode, Object arg);

    void onEncoderConfigChanged(int videoCodec, int videoWidth, int videoHeight, int videoFps, int videoBitrate, int audioCodec, boolean audioEnabled, int orientation);

    void onResolutionChanged(int width, int height);

}

/*
 * Java side of the native stream. Each native method is a JNI entry point for setup, frame and
 * user-data input, statistics or audio control. postMsg is an empty hook that LiveTask overrides
 * to receive native messages on its handler.
 */
package com.netease.cc.newlive.stream;

public class NativeStream {
    public long nativeStream = 0;

    public native void initContext();

    public native void destroyNative();

    public native String init(String jsonParam);

    public native long[] startStream();

    public native void stopStream();

    public native void addUserData(byte[] data, int length, long pts);

    public native void addVideoFrame(byte[] data, int len, long pts, long dts);

    public native void addUserFrame(byte[] data, int length, long pts);

    public native void updateStreamStat(int fps, int networkCacheSizeByte, int videoBps);

    public native int[] getStreamInfo();

    public native void enableBackgroundMusic(boolean enable);

    public native void setNsMode(boolean enable, int mode);

    public native void setGcMode(boolean enable, int mode);

    public native void nativeMuteAudio(boolean mute);

    public native void setAudioConnectMicMode(boolean useAudioConnectMic);

    public native void setEchoCancelEnable(boolean enable);

    public void postMsg(int what, int arg1, int arg2, String data) {}
}

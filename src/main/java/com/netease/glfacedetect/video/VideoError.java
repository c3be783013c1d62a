/*
 * Maps a numeric camera failure reason to a constant carrying a report message; parse() scans the
 * constants by code and falls back to VIDEO_REASON_NOT_EXIST, so an unknown reason such as 5 never
 * yields null.
 */
package com.netease.glfacedetect.video;

/**
 * Camera failures by their reason (CameraException.getReason()), for the statistics report.
 */
public enum VideoError {
    VIDEO_REASON_OPEN_FAILED(1, "打开相机失败"),
    VIDEO_REASON_PREVIEW_FAILED(2, "相机预览启动失败"),
    VIDEO_REASON_NOT_EXIST(-1, "未知的相机错误");

    private final int code;
    private final String msg;

    VideoError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static VideoError parse(int reason) {
        for (VideoError error : values()) {
            if (error.code == reason) {
                return error;
            }
        }
        return VIDEO_REASON_NOT_EXIST;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

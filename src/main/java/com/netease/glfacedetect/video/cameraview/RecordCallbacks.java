package com.netease.glfacedetect.video.cameraview;

public interface RecordCallbacks {

    /**
     * Told on the main thread when a recording has reached its length.
     */
    interface OnRecordFinished {
        void onRecordFinished();
    }
}

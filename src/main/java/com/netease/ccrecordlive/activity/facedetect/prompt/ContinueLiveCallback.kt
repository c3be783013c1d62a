/*
 * Shared no-argument callback that calls AppController.stopLiveAndFinish() when invoked.
 */
package com.netease.ccrecordlive.activity.facedetect.prompt

import com.netease.ccrecordlive.controller.chat.AppController

val ContinueLiveCallback = object : () -> Unit {
    override fun invoke() {
        AppController.getInstance().stopLiveAndFinish()
    }
}

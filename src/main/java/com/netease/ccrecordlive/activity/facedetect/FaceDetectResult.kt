/*
 * Verification outcome that is posted on EventBus for subscribers to receive.
 */
package com.netease.ccrecordlive.activity.facedetect

class FaceDetectResult(val resultCode: Int, val passed: Boolean, val reason: String?, val from: Int)

/*
 * Serializable launch argument for the face-detection page; from defaults to -1, which matches
 * neither named source.
 */
package com.netease.ccrecordlive.activity.facedetect

import java.io.Serializable

data class FaceDetectIntentData(val from: Int = -1) : Serializable {
    companion object : Serializable {
         const val FROM_BEFORE_LIVE = 0 //开播前
         const val FROM_LIVEING = 1 //直播中
    }
}

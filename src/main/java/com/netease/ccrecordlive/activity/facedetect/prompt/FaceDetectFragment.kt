/*
 * Live-room controller that waits for a server broadcast asking for face verification and, when
 * one arrives, shows a countdown reminder and a system notification. Unlike FaceDetectController,
 * it sends no request and does not use the event bus, so it reacts only to pushed broadcasts on
 * the same sid/cid pair. Both reminder outcomes end the live. The verify button launches the face
 * check with intent data 1 and then stops the live, and an expired countdown runs
 * ContinueLiveCallback.
 */
package com.netease.ccrecordlive.activity.facedetect.prompt

import android.os.Bundle
import com.netease.cc.common.tcp.JsonData
import com.netease.cc.common.tcp.helper.TcpHelper
import com.netease.cc.common.tcp.helper.TcpResponseHandler
import com.netease.cc.common.thread.MainThreadHandler
import com.netease.cc.utils.NotificationUtil
import com.netease.ccrecordlive.activity.facedetect.CCFaceDetectActivity
import com.netease.ccrecordlive.activity.facedetect.FaceDetectIntentData
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController
import com.netease.ccrecordlive.controller.chat.AppController

class FaceDetectFragment : BaseLiveController() {

    private var remindDialog: FaceDetectRemindDialog? = null
    private var failedDialog: FaceDetectFailedAlertDialog? = null

    private val tag = this.javaClass.simpleName
    private var verified = false
    private var countdown = 5 * 60

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here under the class-name tag and cancelled by that tag in onDetach, which
        // also closes any open dialog.
        registerReceiver()
    }

    override fun onDetach() {
        super.onDetach()
        TcpHelper.getInstance().cancel(tag)
        remindDialog?.dismissAndCancel()
        failedDialog?.dismiss()
    }

    private fun registerReceiver() {
        TcpHelper.getInstance().recvBroadcast(tag, (-21377).toShort(), 1.toShort(),
            true, object : TcpResponseHandler() {
                override fun onTimeout(type: String?, sid: Short, cid: Short) {
                    super.onTimeout(type, sid, cid)
                    verified = false
                }

                override fun onResponse(type: String?, sid: Short, cid: Short, data: JsonData?) {
                    val json = data?.mJsonData
                    val subJson = json?.optJSONObject("data")
                    // Same parsing as FaceDetectController.applyConfig. Only verify_face 1 leads
                    // to the dialog and the notification, and the dialog uses the received
                    // countdown or 300 seconds.
                    if (json == null || json.optInt("code") != 0 || subJson == null) {
                        verified = false
                    } else {
                        verified = subJson.optInt("verify_face", 0) == 1
                        countdown = subJson.optInt("countdown", 5 * 60)
                        if (verified) {
                            showCountdownDialog(countdown)
                            NotificationUtil.showNotification(
                                activity,
                                "CC手游开播",
                                "检测到您的账号存在安全隐患，请完成人脸识别验证，如未及时完成验证，直播将受限"
                            )
                        }
                    }
                }
            })
    }

    /**
     * Posts to the main thread before touching dialogs. A previous reminder is closed, and its
     * timer disposed, before the new countdown starts.
     */
    private fun showCountdownDialog(countdown: Int) {
        MainThreadHandler.post {
            remindDialog?.dismissAndCancel()
            remindDialog = FaceDetectRemindDialog(
                activity,
                "关闭直播去验证",
                countdown,
                {
                    CCFaceDetectActivity.LAUNCHER.launch(activity, FaceDetectIntentData(1))
                    AppController.getInstance().stopLiveAndFinish()
                },
                ContinueLiveCallback)
            remindDialog?.show()
        }
    }
}

/*
 * Tracks whether the host activity still owes a face check and prompts for it. Construction
 * subscribes to the event bus, registers two TCP broadcast listeners and sends one request, all
 * under the class-name tag. The request reply and the cid 1 broadcast both go through applyConfig,
 * the cid 4 broadcast goes through applyResultType, and FaceDetectResult events on the bus update
 * the same flag. The owner must call release() to cancel the tagged TCP handlers, leave the bus
 * and close any open dialog.
 */
package com.netease.ccrecordlive.activity.facedetect.prompt

import android.app.Activity
import com.netease.cc.common.tcp.JsonData
import com.netease.cc.common.tcp.helper.TcpHelper
import com.netease.cc.common.tcp.helper.TcpResponseHandler
import com.netease.cc.common.thread.MainThreadHandler
import com.netease.cc.utils.EventBusHelper
import com.netease.ccrecordlive.activity.facedetect.CCFaceDetectActivity
import com.netease.ccrecordlive.activity.facedetect.FaceDetectIntentData
import com.netease.ccrecordlive.activity.facedetect.FaceDetectResult
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FaceDetectController(private val activity: Activity) {

    /**
     * Passed to every TCP call here and to cancel() in release().
     */
    private val tag = this.javaClass.simpleName
    private var remindDialog: FaceDetectRemindDialog? = null
    private var failedDialog: FaceDetectFailedAlertDialog? = null
    // set while a face verification is still pending
    private var verified = false
    val isVerified: Boolean
        get() = verified
    private var countdown = 5 * 60

    /**
     * Listeners are registered before the request is sent. The bus subscription is what lets
     * onEvent receive FaceDetectResult events.
     */
    init {
        EventBusHelper.register(this)
        registerTcpListeners()
        sendVerifyRequest()
    }

    fun release() {
        TcpHelper.getInstance().cancel(tag)
        EventBusHelper.unregister(this)
        remindDialog?.dismissAndCancel()
        failedDialog?.dismiss()
    }

    /**
     * Posts to the main thread before touching dialogs. Any earlier reminder is closed and its
     * timer disposed before it is replaced. No countdown is passed, so no timer starts and the
     * empty second callback is never called. The verify button launches the face check with intent
     * data 0.
     */
    fun showRemindDialog() {
        MainThreadHandler.post {
            remindDialog?.dismissAndCancel()
            remindDialog = FaceDetectRemindDialog(
                activity,
                "点击验证",
                null,
                {
                    CCFaceDetectActivity.LAUNCHER.launch(activity, FaceDetectIntentData(0))
                },
                {})
            remindDialog?.show()
        }
    }

    private fun sendVerifyRequest() {
        // Sends one request with an empty JsonData body. A timeout clears the flag, a reply with
        // data goes through applyConfig, and a null reply leaves the flag unchanged.
        TcpHelper.getInstance().send(tag, (-21377).toShort(), 1.toShort(), JsonData(),
            true, object : TcpResponseHandler() {
                override fun onTimeout(type: String?, sid: Short, cid: Short) {
                    super.onTimeout(type, sid, cid)
                    verified = false
                }

                override fun onResponse(type: String?, sid: Short, cid: Short, data: JsonData?) {
                    data?.let { applyConfig(it) }
                }
            })
    }

    private fun registerTcpListeners() {
        TcpHelper.getInstance().recvBroadcast(tag, (-21377).toShort(), 1.toShort(),
            true, object : TcpResponseHandler() {
                override fun onTimeout(type: String?, sid: Short, cid: Short) {
                    super.onTimeout(type, sid, cid)
                    verified = false
                }

                override fun onResponse(type: String?, sid: Short, cid: Short, data: JsonData?) {
                    data?.let { applyConfig(it) }
                }
            })
        TcpHelper.getInstance().recvBroadcast(tag, (-21377).toShort(), 4.toShort(), true,
            object : TcpResponseHandler() {
                override fun onResponse(type: String?, sid: Short, cid: Short, data: JsonData?) {
                    data?.let { applyResultType(it) }
                }
            })

    }

    /**
     * A missing body, a nonzero code or a missing data object clears the flag. Otherwise the flag
     * follows verify_face: only 1 sets it, and an absent field counts as 0. Countdown falls back
     * to 300 seconds. Example: {code:0,data:{verify_face:1}} sets the flag and leaves countdown at
     * 300.
     */
    private fun applyConfig(data: JsonData) {
        val json = data.mJsonData
        val subJson = json?.optJSONObject("data")
        if (json == null || json.optInt("code") != 0 || subJson == null) {
            verified = false
        } else {
            verified = subJson.optInt("verify_face", 0) == 1
            countdown = subJson.optInt("countdown", 5 * 60)
        }
    }

    /**
     * Only a data object with result_type 1 clears the flag. Any other value, or a missing object,
     * leaves it as it is.
     */
    private fun applyResultType(data: JsonData) {
        val json = data.mJsonData
        val subJson = json?.optJSONObject("data")
        if (subJson != null && subJson.optInt("result_type", 0) == 1) {
            verified = false
        }
    }

    /**
     * Delivered on the main thread. A failed result sets the flag again. Only when from is 0, it
     * also dismisses the old failed dialog and, 50 ms later, shows a new one whose retry button
     * relaunches the face check with intent data 0. A passed result clears the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FaceDetectResult) {
        if (!event.passed) {
            verified = true
            if (event.from == 0) {
                failedDialog?.dismiss()
                MainThreadHandler.postDelayed({
                    failedDialog = FaceDetectFailedAlertDialog(activity, event.reason) {
                        CCFaceDetectActivity.LAUNCHER.launch(activity, FaceDetectIntentData(0))
                    }
                    failedDialog?.show()
                }, 50)
            }
        } else {
            verified = false
        }
    }
}

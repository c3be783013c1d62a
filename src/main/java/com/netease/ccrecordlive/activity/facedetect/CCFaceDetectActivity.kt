/*
 * Runs a face-verification flow that starts by showing a consent dialog. Agreeing asks the server
 * over TCP for a verification token, and a valid, unexpired token starts the face SDK. The SDK's
 * result callback reports the outcome back over TCP, posts a FaceDetectResult on EventBus tagged
 * with the caller's from value, and closes the page. Declining or tapping the root view just
 * finishes. Callers should go through launch, because intentData reads the extra stored under the
 * key data.
 */
package com.netease.ccrecordlive.activity.facedetect

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import com.netease.cc.base.activity.BaseFragmentActivity
import com.netease.cc.common.log.Logger
import com.netease.cc.common.tcp.JsonData
import com.netease.cc.common.tcp.helper.TcpHelper
import com.netease.cc.common.tcp.helper.TcpResponseHandler
import com.netease.cc.common.thread.MainThreadHandler
import com.netease.cc.utils.EventBusHelper
import com.netease.cc.utils.statusbar.StatusBarUtil
import com.netease.cc.widget.ToastUtil
import com.netease.ccrecordlive.R
import com.netease.ccrecordlive.constants.ServerUrls
import com.netease.glfacedetect.FaceDetectEntry
import com.netease.glfacedetect.model.SdkInitParam
import com.netease.glfacedetect.http.result.JsonUtils
import com.netease.glfacedetect.utils.GlobalConfig
import com.netease.glfacedetect.video.core.VideoCore
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class CCFaceDetectActivity : BaseFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_detect)
        StatusBarUtil.setStatusBarColor(this,Color.TRANSPARENT, false)

        // 注册 EventBus
        EventBusHelper.register(this)

        showAskDialogOnce()

        // Any tap that reaches the root layout closes the page without verifying.
        findViewById<FrameLayout>(R.id.face_detect_root).setOnClickListener {
            finish()
        }
    }

    // 启动人脸识别页面
    companion object LAUNCHER {

        /**
         * A null activity makes this a no-op.
         */
        fun launch(activity: Activity?, intentData: FaceDetectIntentData) {
            activity?.run {
                Intent(activity, CCFaceDetectActivity::class.java).apply {
                    putExtra("data", intentData)
                }.also {
                    startActivity(it)
                }
            }
        }
    }

    private val intentData by lazy { intent.getSerializableExtra("data") as FaceDetectIntentData }
    private val from by lazy { intentData.from }

    // 询问弹窗只展示一次
    private var mVerifyStarted = false

    /**
     * The flag lives on the instance, so a recreated activity shows the dialog again.
     */
    private fun showAskDialogOnce() {
        if (mVerifyStarted) return
        showAskDialog()
        mVerifyStarted = true
    }

    private fun showAskDialog() {
        // Any earlier dialog is dismissed before the reference is replaced.
        mAskDialog?.dismiss()
        mAskDialog = FaceDetectAskDialog(this, {
            requestVerifyToken()
        }, {
            finish()
        })
        mAskDialog?.show()
    }

    private val mTag = javaClass.simpleName
    private var mAskDialog: FaceDetectAskDialog? = null

    // 向后台请求 人脸识别授权token
    private fun requestVerifyToken() {
        // The reply is handled only when it has a body with code 0. The inner payload then moves
        // to the main thread, since it may show a toast or start the SDK with this activity. Any
        // other reply is ignored and leaves the user on the page.
        TcpHelper.getInstance().send(
                mTag,
                (-21377).toShort(),
                2.toShort(),
                JsonData(),
                true,
                object : TcpResponseHandler() {
                    override fun onResponse(module: String?, cmd: Short, subCmd: Short, jsonData: JsonData?) {
                        val data: JSONObject = jsonData?.mJsonData ?: return
                        val code = data.optInt("code")
                        if (code != 0) return
                        MainThreadHandler.post {
                            handleVerifyResponse(data.optJSONObject("data"))
                        }
                    }
                })
    }

    // 需要指定 VerifyFaceToken
    private lateinit var verifyFaceToken: String

    private fun handleVerifyResponse(jsonObject: JSONObject?) {
        jsonObject ?: return
        // A second code inside the payload carries the actual result, and failures here are only
        // logged.
        val code = jsonObject.optInt("code")
        if (code != 0) {
            val msg = jsonObject.optString("msg")
            Logger.warn(mTag, "get face verify error code: $code, msg: $msg")
            return
        }

        // token_expire is compared with the clock in seconds, so with now at 500 and expire at 500
        // the token counts as expired. The token must expire strictly after now and be non-empty,
        // otherwise only a retry toast appears.
        val expire = jsonObject.optLong("token_expire")
        verifyFaceToken = jsonObject.optString("verify_face_token")
        val now = System.currentTimeMillis() / 1000
        val isExpire = now >= expire

        if (!isExpire && verifyFaceToken.isNotEmpty()) {
            startFaceDetect()
        } else {
            ToastUtil.showToast("请重新尝试")
        }
    }

    /**
     * verifyFaceToken must already be set by handleVerifyResponse, because both the SDK params and
     * the result report read it.
     */
    private fun startFaceDetect() {
        val ctx = this
        FaceDetectEntry.init(ctx)
        VideoCore.prepare()
        val params = JSONObject()
        // istest is 1 only in debug server mode.
        JsonUtils.putInt(params, "istest", if (ServerUrls.debugMode) 1 else 0)
        val p = SdkInitParam.Builder()
                .setToken(verifyFaceToken)
                .setParams(params)
                .build()

        FaceDetectEntry.startVerify(ctx, p, object : GlobalConfig.ResultCallback {
            override fun onResult(ret: Int, pass: Boolean, ext: String?) {// ret 返回码, pass 是否通过人脸认证, ext 附加返回的数据信息

                // Sends the token and the raw return code with sub-command 3 and no response
                // handler. The posted event keeps the SDK's pass flag as given, separate from the
                // mapped message.
                val data = JsonData()
                data.mJsonData.put("verify_face_token", verifyFaceToken)
                data.mJsonData.put("result_type", ret)
                // 告诉后台认证结果
                TcpHelper.getInstance().send(mTag, (-21377).toShort(), 3.toShort(), data, true, null)

                val reason = describeResult(ret)
                Logger.debug(mTag, "FaceDetectResultCallBack from: $from, ret: $ret, pass: $pass, reason: $reason ,ext: $ext")
                val result = FaceDetectResult(ret, pass, reason, from)
                EventBus.getDefault().post(result)

                finish()
            }
        }, 0)
    }

    /**
     * Dismisses the dialog so that its window does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        FaceDetectActivityRegistry.registerActivities()
        mAskDialog?.dismiss()
        EventBusHelper.unregister(this)
    }
}

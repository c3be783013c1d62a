/*
 * Starts the face verification flow for outside callers: init hands the context to GlobalConfig,
 * and startVerify checks its inputs, stores the parameters, callback and engine version in
 * GlobalConfig, then opens SDKEntryActivity. The checks run in a fixed order, and each failure
 * shows a toast or writes a log and returns without launching anything. The Intent carries no
 * extras, so everything startVerify records is held in static GlobalConfig state.
 */
package com.netease.glfacedetect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.aoe.AIFaceSuite;
import com.netease.glfacedetect.model.SdkInitParam;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.utils.GlobalConfig;
import com.netease.glfacedetect.utils.ScreenUtils;
import com.netease.glfacedetect.video.log.Logger;

public class FaceDetectEntry {

    public static void init(Context context) {
        GlobalConfig.init(context);
    }

    /**
     * 提供给外部接口调用，发起人脸检测验证流程
     *
     * @param context
     *         使用此SDKEntry的上下文，必传参数
     * @param param
     *         此次调用所需要传递的相关配置参数，见{@link SdkInitParam}
     * @param callback
     *         指定结果回调
     * @param code
     *         指定请求码
     */
    public static void startVerify(Context context, SdkInitParam param, GlobalConfig.ResultCallback callback, int code) {
        Logger.log("FACE_DETECT_SDK_start", "发起验证流程申请");
        if (context == null) {
            Logger.log("FACE_DETECT_SDK_start", "context为空");
            return;
        }
        // Checked before param, so an SDK that is not set up is reported even when param is valid.
        if (!ScreenUtils.isInitialized()) {
            ToastUtil.show(context, "初始化失败，请检查是否已初始化或传入的Context是否正确");
            return;
        }

        if (param == null) {
            ToastUtil.show(context, "请传入正确的初始化参数");
            return;
        }

        // The config must be stored first because the token check below reads the app key back
        // from GlobalConfig rather than from param.
        GlobalConfig.setConfig(param);
        // 检查Token是否为空
        if (TextUtils.isEmpty(GlobalConfig.getAppKey())) {
            ToastUtil.show(context, "请传入正确的token");
            return;
        }

        if (context == null) {
            ToastUtil.show(context, "参数错误");
            return;
        }
        // The callback is stored only after every check passes, so a rejected call leaves any
        // callback stored earlier in place.
        GlobalConfig.setCallback(callback);
        // Both Exception and Error are caught so that a failure creating AIFaceSuite or reading
        // its version does not stop the launch; setVersion is then skipped.
        try {
            GlobalConfig.setVersion(new AIFaceSuite().getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        Logger.log("FACE_DETECT_SDK_begin", "验证通过，拉起验证流程");
        Intent intent = new Intent(context, SDKEntryActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, and in
        // that branch no result comes back through onActivityResult, so code has no effect there.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, code);
        }
    }
}

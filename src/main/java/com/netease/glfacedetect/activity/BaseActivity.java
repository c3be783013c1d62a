/*
 * Gives every screen in this package its status bar colour right after creation. It also offers a
 * shared way to turn a failed or empty HTTP result into the error screen. Subclasses change the
 * colour by overriding getStatusBarColor, which applyStatusBar resolves together with the primary
 * dark colour.
 */
package com.netease.glfacedetect.activity;

import android.app.Activity;
import android.os.Bundle;

import com.netease.glfacedetect.Res;
import com.netease.glfacedetect.statusbar.StatusBarUtils;
import com.netease.glfacedetect.http.result.HttpResult;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
    }

    /**
     * 设置状态栏颜色，在super.onCreate(savedInstanceState)之后调用
     */
    public void setupStatusBar() {
        applyStatusBar(this);
    }

    /**
     * 设置指定界面的状态栏颜色
     *
     * @param activity 当前界面Activity
     */
    public void applyStatusBar(BaseActivity activity) {
        int statusBarColor = getStatusBarColor();
        StatusBarUtils.setStatusBarColor(activity, activity.getResources().getColor(statusBarColor), activity.getResources().getColor(Res.ColorRes.gl_facedetect_colorPrimaryDark));
    }

    /**
     * 决定当前状态栏颜色，子类可覆盖
     *
     * @return 状态栏颜色的资源id
     */
    public int getStatusBarColor() {
      return Res.ColorRes.gl_facedetect_transparent;
    }

    /**
     * Does nothing on success. A failure that carries a status shows its code and message. A null
     * result or missing status falls back to code 1500 with an empty tip, which
     * FaceDetectResultActivity then replaces with its generic error text.
     */
    protected void handleResult(HttpResult<?> result, boolean originIsOnProcess, int requestCode) {
        if (result != null && result.isSuccess()) {
            return;
        }
        if (result != null && result.getStatus() != null) {
            FaceDetectResultActivity.launch(this, FaceDetectResultActivity.RESULT_TYPE_ERROR, result.getStatus().getCode(), result.getStatus().getMessage(), originIsOnProcess, requestCode);
        } else {
            FaceDetectResultActivity.launch(this, FaceDetectResultActivity.RESULT_TYPE_ERROR, 1500, "", originIsOnProcess, requestCode);
        }
    }

}

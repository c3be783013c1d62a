/*
 * Browser screen that shows the user agreement page. start checks the network first and shows a
 * toast instead of opening when it is unavailable. Back steps through the web history before
 * leaving, and any redirect is loaded in place with the title switched.
 */
package com.netease.ccrecordlive.activity.ucenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.netease.cc.base.activity.BaseBrowserActivity;
import com.netease.cc.common.okhttp.ApiUrls;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.NetworkUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.js.WebHelper;
import com.tencent.smtt.sdk.WebView;

public class UserAgreementActivity extends BaseBrowserActivity {

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, UserAgreementActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("title", ctx.getString(R.string.title_user_agreement));

        intent.putExtra("url", ApiUrls.buildFeUrl(ServerUrls.agreementBaseUrl));
        if (NetworkUtil.isNetworkAvailable(ctx)) {
            ctx.startActivity(intent);
        } else {
            UITools.showToastByResId(ctx, R.string.tip_networkdisenable, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through web history, resetting the agreement title because a redirect
        // may have changed it. Only when no history is left does the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            setTitleBar(getString(R.string.title_user_agreement));
            webView.goBack();
            BehaviorLog.logKeyEvent("com/netease/ccrecordlive/activity/ucenter/UserAgreementActivity", keyCode, event);
            return true;
        }
        boolean isOnKeyDown = super.onKeyDown(keyCode, event);
        BehaviorLog.logKeyEvent("com/netease/ccrecordlive/activity/ucenter/UserAgreementActivity", keyCode, event);
        return isOnKeyDown;
    }
    @Override
    public boolean onUrlRedirect(WebView view, String url) {
        // Every redirect is loaded in the same view under the registration agreement title, and
        // true is returned for each one.
        setTitleBar(getString(R.string.title_reg_agreement));
        WebHelper.webViewLoadUrl(view, url);
        return true;
    }
}

/*
 * Web page for cancelling the account, opened in the base browser with a title and a URL passed as
 * extras. A WebHelper bound to the page's web view delivers page data to onPageData. When that
 * data carries a non-empty uid, stored credentials are cleared and the page's action is kept.
 * onDestroy then uses that action to decide whether to open the login screen on whichever activity
 * is current.
 */
package com.netease.ccrecordlive.activity.ucenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.cc.base.activity.BaseBrowserActivity;
import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.LoginActivity;
import com.netease.ccrecordlive.activity.login.credential.CredentialStore;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.js.JsListenerAdapter;
import com.netease.ccrecordlive.js.WebHelper;

import org.json.JSONObject;

public class CancelAccountActivity extends BaseBrowserActivity implements WebHelper.PageDataListener {

    private WebHelper webHelper;
    /**
     * Set from page data only when a uid is present. A non-empty value at destroy time triggers
     * the login launch, and it is cleared afterwards.
     */
    String action;

    public static void start(Context context) {
        final String title = context.getString(R.string.text_unsubscribe);
        Intent intent = new Intent(context, CancelAccountActivity.class);
        // A context that is not an Activity has no task to add the new activity to, so
        // FLAG_ACTIVITY_NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("title", title);
        intent.putExtra("url", ServerUrls.cancelAccountUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webHelper = new WebHelper(this, webView);
        webHelper.registerHandle();
        webHelper.setPageDataDeliverListener(this);
        webHelper.setWebHelperListener(webHelperListener);
    }

    /**
     * Cancel from the page closes this screen; unless page data already set action, onDestroy then
     * skips the login launch.
     */
    private final JsListenerAdapter webHelperListener = new JsListenerAdapter() {

        @Override
        public void onCancel() {
            //取消也需要finish
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (StringUtils.isEmpty(action)) {
            Logger.error(
                    "CancelAccountActivity", "action is empty，不需要跳转");
            return;
        }
        // The login screen is launched on the app's current activity, not on this one, which is
        // being destroyed.
        LoginActivity.launch(AppContext.getInstance().currentActivity);
        action = null;
    }

    @Override
    public void onPageData(JSONObject jsonObject) {

        Logger.info(
                "CancelAccountActivity", "onDataDelivered:%s", jsonObject);
        if (jsonObject != null) {
            // Data without a uid is logged and ignored, leaving action and stored credentials
            // unchanged; a null object is ignored without a log.
            if (StringUtils.isEmpty(jsonObject.optString("uid"))) {
                Logger.warn(
                        "CancelAccountActivity", "onDataDelivered uid is empty");
                return;
            }
            action = jsonObject.optString("action");
            // Both saved credential sets and the in-memory username and password are wiped.
            UserSettings.clearUserInputCredentials();
            UserSettings.clearLoginCredentials();
            CredentialStore.username = "";
            CredentialStore.password = "";
        }
    }
}

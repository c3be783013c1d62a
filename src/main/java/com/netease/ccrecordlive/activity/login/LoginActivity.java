/*
 * Hosts the login screen and checks once for a pending app update while the user is not logged in.
 * It routes activity results: the mail login success result runs handleLoginSuccess, and every
 * other result goes to LoginEnterFragment. On success it returns a result to its own caller that
 * carries the original callback extra, then starts the live entry flow.
 */
package com.netease.ccrecordlive.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.update.UpdateManager;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.fragment.LoginEnterFragment;
import com.netease.ccrecordlive.activity.main.ExitAppOnDoubleClickActivity;
import com.netease.ccrecordlive.activity.main.LiveEntryHelper;
import com.netease.ccrecordlive.config.UserSettings;

/***
 * 登录界面
 *
 */
public class LoginActivity extends ExitAppOnDoubleClickActivity {
    /**
     * Stays true until the first onResume finishes, so the update dialog check runs at most once
     * per instance, even though onResume repeats after every return from another screen.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!UserSettings.isLoginState() && firstResume) {
            Log.info("TAG_DEBUG_APP_UPDATE", "登录页 校验是否有新版本", false);
            UpdateManager updateManager = UpdateManager.getInstance();
            if (updateManager.updateChecker != null) {
                updateManager.updateChecker.showPendingVersionDialog(true);
            }
        }
        // Cleared on every resume, so a user who is already logged in on the first resume never
        // gets the check later in this instance.
        firstResume = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the result MailLoginActivity sets after a successful login. Any other pair,
        // including request 101 with a different result, is forwarded to the fragment.
        if (requestCode == 101 &&
            resultCode == 1001) {
            handleLoginSuccess();
        } else {
            LoginEnterFragment.forwardActivityResult(this, requestCode, resultCode, data);
        }
    }

    public void handleLoginSuccess() {
        try {
            Intent intent = new Intent();
            intent.putExtra("login", true);
            // Copies the caller's callback extra through unchanged; if the extra is missing, null
            // is stored.
            intent.putExtra("callback", getIntent().getStringExtra("callback"));
            setResult(101, intent);
        } catch (Exception e) {
            Log.error("TAG_LOGIN", e, true);
        }

        Log.info("AppStart", "  handleLoginSuccess startActivity ", true);
        LiveEntryHelper.launchEntry(this, true);
    }

    public static void launch(Context context) {

        if (context == null) {
            Log.e("TAG_LOGIN", "LoginActivity.startActivity context is null", true);
            return;
        }

        final Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean interceptLoginPrompt() {
        return true;
    }
}

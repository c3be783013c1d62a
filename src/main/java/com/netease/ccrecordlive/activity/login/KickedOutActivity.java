/*
 * Shows a screen after a forced logout, whose confirm button opens the login screen and posts a
 * LoginPromptEvent on the default EventBus. Callers open it through the static launch helper,
 * which refuses a null context.
 */
package com.netease.ccrecordlive.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.login.event.LoginPromptEvent;

import org.greenrobot.eventbus.EventBus;

public class KickedOutActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_loginout);
        setupConfirmButton();
    }

    private void setupConfirmButton() {
        // The null check lets a layout without the confirm button load without crashing; in that
        // case no click handler is installed.
        View confirm = findViewById(R.id.btn_confirm);
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.launch(KickedOutActivity.this);
                    EventBus.getDefault().post(new LoginPromptEvent());
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/KickedOutActivity", "onClick", "38", v);
                }
            });
        }
    }

    public static void launch(Context context) {

        // A null context only writes an error log; no activity starts and no exception reaches the
        // caller.
        if (context == null) {
            Log.e("TAG_LOGIN", "KickedOutActivity.startActivity context is null", true);
            return;
        }

        final Intent intent = new Intent(context, KickedOutActivity.class);
        context.startActivity(intent);
    }
}

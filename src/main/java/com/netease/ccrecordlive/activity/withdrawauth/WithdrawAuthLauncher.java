/*
 * Starts the withdrawal identity check screen with the given info attached to the launch intent.
 */
package com.netease.ccrecordlive.activity.withdrawauth;

import android.content.Context;

import com.netease.ccrecordlive.activity.withdrawauth.model.WithdrawAuthInfo;

/** 实名认证 Activity 启动器 */
public class WithdrawAuthLauncher {

    public static void start(Context context, WithdrawAuthInfo info) {
        context.startActivity(WithdrawAuthActivity.createIntent(context, info));
    }
}

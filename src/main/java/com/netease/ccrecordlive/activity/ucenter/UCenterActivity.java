/*
 * User center screen in the settings frame, showing the game role binding fragment. An edit button
 * on the right opens the profile editor. It keeps the base class's empty title and default back
 * button.
 */
package com.netease.ccrecordlive.activity.ucenter;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.fragment.GameRoleBindFragment;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

public class UCenterActivity extends SettingsBaseActivity {
    @Override
    protected Fragment getContentFragment() {
        return GameRoleBindFragment.newInstance();
    }

    @Override
    protected int getRightButtonLayout() {
        return R.layout.layout_btn_ucenter_edit;
    }

    @Override
    protected void onRightButtonClick() {
        ProfileEditActivity.start(this);
    }

    public static void start(Context context) {
        // A null context is logged and ignored.
        if (context == null) {
            Log.e("TAG_UCENTER", "UCenterActivity.startActivity context is null", true);
            return;
        }

        // The page needs the user's detail info to be loaded. Until then start only logs and does
        // nothing.
        if (UInfoController.getInstance().userDetailInfo == null) {
            Log.e("TAG_UCENTER", "UInfoController.userDetailInfo is null", true);
            return;
        }

        context.startActivity(new Intent(context, UCenterActivity.class));
    }
}

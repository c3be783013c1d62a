/*
 * Settings screen that hosts AboutFragment in the shared settings frame. Its title is a string
 * resource formatted with the app name.
 */
package com.netease.ccrecordlive.activity.ucenter;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.fragment.AboutFragment;

public class AboutActivity extends SettingsBaseActivity {

    @Override
    protected String getTitleText() {
        return AppResHelper.getString(R.string.text_ucenter_about, AppResHelper.getString(R.string.app_name));
    }

    @Override
    protected Fragment getContentFragment() {
        return AboutFragment.newInstance();
    }

    public static void start(Context context) {
        // A null context makes start return without launching anything.
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(context, AboutActivity.class));
    }
}

/*
 * Settings screen titled with the binding-games string. It hosts an AccountSafetyFragment in the
 * shared settings frame, and start launches it from any non-null context.
 */
package com.netease.ccrecordlive.activity.ucenter;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.fragment.AccountSafetyFragment;

public class BindingGamesActivity extends SettingsBaseActivity {

    @Override
    protected String getTitleText() {
        return AppResHelper.getString(R.string.text_ucenter_binding_games_title);
    }

    @Override
    protected Fragment getContentFragment() {
        return AccountSafetyFragment.newInstance();
    }

    public static void start(Context context) {
        // A null context is ignored rather than raising an exception.
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(context, BindingGamesActivity.class));
    }
}

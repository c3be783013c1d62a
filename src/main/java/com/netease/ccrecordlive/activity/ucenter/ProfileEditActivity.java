package com.netease.ccrecordlive.activity.ucenter;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.fragment.PersonalInfoFragment;

/**
 * Profile edit screen: avatar, nickname and id rows of ProfileEditController. Camera, album and
 * crop results come back to the fragment, which started them.
 */
public class ProfileEditActivity extends SettingsBaseActivity {

    @Override
    protected String getTitleText() {
        return AppResHelper.getString(R.string.text_ucenter_profile_edit);
    }

    @Override
    protected Fragment getContentFragment() {
        return PersonalInfoFragment.newInstance();
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(context, ProfileEditActivity.class));
    }
}

/*
 * Settings screen that shows the legal-documents list; the base activity takes its title and
 * content fragment from the two overrides below.
 */
package com.netease.ccrecordlive.activity.ucenter.privacy;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.SettingsBaseActivity;
import com.netease.ccrecordlive.activity.ucenter.fragment.PrivacyFragment;

/**
 * The list of legal documents (PrivacyFragment).
 */
public class PrivacyActivity extends SettingsBaseActivity {

    @Override
    protected String getTitleText() {
        return AppResHelper.getString(R.string.text_ucenter_privacy);
    }

    @Override
    protected Fragment getContentFragment() {
        return PrivacyFragment.newInstance();
    }

    public static void start(Context context) {
        // A null context is ignored and nothing is started; unlike FeedbackActivity.start, no
        // new-task flag is added.
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(context, PrivacyActivity.class));
    }
}

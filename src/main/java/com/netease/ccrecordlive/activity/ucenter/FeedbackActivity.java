package com.netease.ccrecordlive.activity.ucenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.fragment.AppUpdateFragment;

/**
 * Feedback screen: the feedback types of FeedbackController (hosted by AppUpdateFragment).
 */
public class FeedbackActivity extends SettingsBaseActivity {

    @Override
    protected String getTitleText() {
        return AppResHelper.getString(R.string.text_ucenter_feedback);
    }

    @Override
    protected Fragment getContentFragment() {
        return AppUpdateFragment.newInstance();
    }

    /**
     * A null context is ignored; a context that is no Activity starts it in a new task.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

/*
 * Settings page whose list and lifecycle come from SettingsBaseFragment, with a FeedbackController
 * built from this fragment's context as the presenter.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import com.netease.ccrecordlive.activity.ucenter.controller.FeedbackController;
import com.netease.ccrecordlive.activity.ucenter.controller.ProfileEditBase;

public class AppUpdateFragment extends SettingsBaseFragment {

    public static AppUpdateFragment newInstance() {
        return new AppUpdateFragment();
    }

    @Override
    protected ProfileEditBase createPresenter() {
        return new FeedbackController(getContext());
    }
}

/*
 * A screen for editing personal information that inherits its behavior from SettingsBaseFragment
 * and only supplies a ProfileEditPresenter built on the current context.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import com.netease.ccrecordlive.activity.ucenter.presenter.ProfileEditPresenter;
import com.netease.ccrecordlive.activity.ucenter.presenter.SettingsPresenter;

/**
 * 设置个人信息
 */
public class ProfileEditFragment extends SettingsBaseFragment {

    public static ProfileEditFragment newInstance() {
        return new ProfileEditFragment();
    }

    @Override
    protected SettingsPresenter createPresenter() {
        return new ProfileEditPresenter(getContext());
    }
}

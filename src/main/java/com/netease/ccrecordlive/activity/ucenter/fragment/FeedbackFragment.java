/*
 * A feedback screen that inherits all its behavior from SettingsBaseFragment and only provides a
 * FeedbackPresenter built on the current context.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import com.netease.ccrecordlive.activity.ucenter.presenter.FeedbackPresenter;
import com.netease.ccrecordlive.activity.ucenter.presenter.SettingsPresenter;

/**
 * 反馈界面
 */
public class FeedbackFragment extends SettingsBaseFragment {

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    protected SettingsPresenter createPresenter() {
        return new FeedbackPresenter(getContext());
    }
}

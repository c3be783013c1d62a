package com.netease.ccrecordlive.activity.ucenter.fragment;

import com.netease.ccrecordlive.activity.ucenter.presenter.BindingGamesPresenter;
import com.netease.ccrecordlive.activity.ucenter.presenter.SettingsPresenter;

/**
 * 设置个人信息-绑定游戏
 */
public class BindingGamesFragment extends SettingsBaseFragment {

    public static BindingGamesFragment newInstance() {
        return new BindingGamesFragment();
    }

    /**
     * Called from SettingsBaseFragment.onViewCreated, when the fragment is attached and getContext
     * is available.
     */
    @Override
    protected SettingsPresenter createPresenter() {
        return new BindingGamesPresenter(getContext());
    }
}

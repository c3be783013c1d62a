/*
 * Account-safety settings page. SettingsBaseFragment supplies the layout and lifecycle, and this
 * class only picks BindingGameController as the presenter.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import com.netease.ccrecordlive.activity.ucenter.controller.BindingGameController;
import com.netease.ccrecordlive.activity.ucenter.controller.ProfileEditBase;

public class AccountSafetyFragment extends SettingsBaseFragment {

    public static AccountSafetyFragment newInstance() {
        return new AccountSafetyFragment();
    }

    @Override
    protected ProfileEditBase createPresenter() {
        return new BindingGameController(getContext());
    }
}

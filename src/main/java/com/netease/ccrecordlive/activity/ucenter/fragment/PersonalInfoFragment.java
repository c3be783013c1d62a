/*
 * Personal-info settings page. SettingsBaseFragment does the work, and this class only supplies a
 * ProfileEditController built from its context.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import com.netease.ccrecordlive.activity.ucenter.controller.ProfileEditBase;
import com.netease.ccrecordlive.activity.ucenter.controller.ProfileEditController;

public class PersonalInfoFragment extends SettingsBaseFragment {

    public static PersonalInfoFragment newInstance() {
        return new PersonalInfoFragment();
    }

    @Override
    protected ProfileEditBase createPresenter() {
        return new ProfileEditController(getContext());
    }
}

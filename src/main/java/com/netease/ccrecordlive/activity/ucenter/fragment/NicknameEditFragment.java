/*
 * Nickname edit page. It keeps the presenter lifecycle of SettingsBaseFragment but supplies its
 * own layout and a NicknameEditController.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.controller.NicknameEditController;
import com.netease.ccrecordlive.activity.ucenter.controller.ProfileEditBase;

public class NicknameEditFragment extends SettingsBaseFragment {

    public static NicknameEditFragment newInstance() {
        return new NicknameEditFragment();
    }

    /**
     * Replaces the base layout. The base onViewCreated still hands this view to the presenter's
     * bindRecyclerView, so the layout must suit NicknameEditController.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_nickname_edit, container, false);
    }

    @Override
    protected ProfileEditBase createPresenter() {
        return new NicknameEditController(getContext());
    }
}

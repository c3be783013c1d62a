/*
 * Dialog fragment base that hosts a subclass-supplied child fragment inside a white FrameLayout
 * with a fixed id. onCreateView builds the frame and adds the child once, and onCreateDialog asks
 * DialogUtil for a dialog built from the activity's requested orientation and status-bar state. A
 * configuration change dismisses the dialog when DeviceUtils.isNetwork2G returns true for that
 * orientation.
 */
package com.netease.cc.common.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DialogUtil;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.ccrecordlive.R;

public abstract class BaseContentDialogFragment extends DialogFragment {

    private FrameLayout contentFrame;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no activity no frame is built, and getContentView returns null.
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        contentFrame = new FrameLayout(getActivity());
        contentFrame.setBackgroundColor(Color.parseColor("#ffffff"));
        contentFrame.setId(R.id.layout_land_scape_dialog_fragment);
        FragmentManager fm = getChildFragmentManager();
        // Skips the add when a child already sits in the frame, such as one restored by the child
        // manager, so no second copy is stacked.
        if (fm != null && fm.findFragmentById(R.id.layout_land_scape_dialog_fragment) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.layout_land_scape_dialog_fragment, createContentFragment());
            // Allows the add even after state is saved, accepting that it may be lost.
            ft.commitAllowingStateLoss();
        }
        return contentFrame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogUtils.setDialogTitleVisible(getDialog(), false);
    }

    public ViewGroup getContentView() {
        return contentFrame;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        boolean isStatus = DeviceUtils.hasStatusBar(getActivity());
        return DialogUtil.createDialog(getActivity(),getOrientation(), isStatus);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (DeviceUtils.isNetwork2G(getOrientation())) {
            dismissAllowingStateLoss();
        }
    }

    protected abstract Fragment createContentFragment();

    /**
     * Returns -1 when detached, and otherwise the activity's requested orientation value.
     */
    protected int getOrientation(){
        if (getActivity() != null) {
            return getActivity().getRequestedOrientation();
        } else {
            return -1;
        }
    }
}

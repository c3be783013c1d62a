/*
 * Base for dialog fragments whose body is a child fragment that subclasses supply through
 * createContentFragment. onCreateView builds a white FrameLayout with a fixed id and places the
 * child in it with a child-fragment transaction, and getContainer exposes that layout to
 * subclasses. The dialog comes from DialogUtil.createDialog using the host activity's requested
 * orientation. A configuration change can dismiss the dialog.
 */
package com.netease.cc.common.fragment;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.cc.utils.DialogUtil;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.cc.utils.DeviceUtils;
import com.netease.ccrecordlive.R;

public abstract class LandScapeDialogFragment extends DialogFragment {

    private FrameLayout container;

    protected abstract Fragment createContentFragment();

    public ViewGroup getContainer(){
        return this.container;
    }

    /**
     * Falls back to SCREEN_ORIENTATION_UNSPECIFIED when the fragment has no activity, so callers
     * never dereference a null activity.
     */
    protected int getOrientation() {
        //获取页面方向属性
        int orientation;
        if (getActivity() != null) {
            orientation = getActivity().getRequestedOrientation();
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int landScapeOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // Only the result of DeviceUtils.isNetwork2G on the requested orientation decides the
        // outcome: true switches the local value to portrait, which dismisses the dialog below
        // without saving state, and false leaves the dialog open.
        if (DeviceUtils.isNetwork2G(getOrientation())) {
            landScapeOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        if (landScapeOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean isLandscape = DeviceUtils.isNetwork3G(DeviceUtils.getRequestedOrientation(getActivity()));
        Dialog dialog = DialogUtil.createDialog(getActivity(), getOrientation(), isLandscape);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an activity there is nothing to build the layout from, so the default view is
        // returned and container stays null.
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        this.container = new FrameLayout(getActivity());
        this.container.setBackgroundColor(Color.parseColor("#ffffff"));
        // This id is the target of the replace below, which is how the child fragment's view ends
        // up inside this layout.
        this.container.setId(R.id.layout_land_scape_dialog_fragment);
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.layout_land_scape_dialog_fragment, createContentFragment());
            // commitAllowingStateLoss lets the transaction run even after the host's state has
            // been saved, at the cost of it not being kept on restore.
            transaction.commitAllowingStateLoss();
        }
        return this.container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so getDialog returns the dialog built in onCreateDialog.
        DialogUtils.setupDialog(getDialog(), false);
    }
}

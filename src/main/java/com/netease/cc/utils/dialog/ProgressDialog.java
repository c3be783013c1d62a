/*
 * Full-screen dialog showing a centered indeterminate spinner over a tinted backdrop, built in
 * code with no layout file. Callers show it through showProgress and keep the returned instance so
 * they can dismiss it later.
 */
package com.netease.cc.utils.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;

public class ProgressDialog extends FullScreenDialogFragment {

    public final static String TAG = "ProgressDialog";

    public static ProgressDialog showProgress(FragmentManager fm) {
        ProgressDialog progressDialog = new ProgressDialog();
        // Adding the instance hash code gives each dialog its own tag, so several can be shown at
        // once without one replacing another's lookup.
        progressDialog.show(fm, TAG + progressDialog.hashCode());
        return progressDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root frame fills the dialog and carries the tint, so the whole screen is covered
        // while the spinner is up.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setBackgroundColor(AppResHelper.getColor(R.color.color_10p_000000));
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar progressBar = new ProgressBar(getActivity());

        // The spinner keeps its natural size, and CENTER gravity places it in the middle of the
        // full-size frame.
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.gravity = Gravity.CENTER;

        frameLayout.addView(progressBar, progressLayoutParams);

        return frameLayout;
    }
}

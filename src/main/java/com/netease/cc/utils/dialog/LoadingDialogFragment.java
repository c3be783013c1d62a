/*
 * Shows a full-screen tinted layer with a centred spinner as a dialog fragment. The view is built
 * in code rather than inflated from a layout.
 */
package com.netease.cc.utils.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.cc.base.fragment.DismissFragment;

public class LoadingDialogFragment extends DismissFragment {
    public static final String TAG = "d";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame fills its parent and carries the tinted background. The ProgressBar keeps its
        // own size and is centred inside the frame.
        FrameLayout frameLayout = new FrameLayout(this.getActivity());
        frameLayout.setBackgroundColor(AppResHelper.getColor(R.color.color_10p_000000));
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ProgressBar progressBar = new ProgressBar(this.getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        frameLayout.addView(progressBar, params);

        return frameLayout;
    }

    public static LoadingDialogFragment showLoadingDialog(FragmentManager fm) {
        LoadingDialogFragment f = new LoadingDialogFragment();
        // The tag is TAG plus this instance's hash code, so each call adds a new instance under
        // its own tag, with no duplicate check as in DialogHelper.showFragmentIfAbsent. Callers
        // keep the returned reference in order to dismiss it.
        f.show(fm, TAG + f.hashCode());
        return f;
    }
}

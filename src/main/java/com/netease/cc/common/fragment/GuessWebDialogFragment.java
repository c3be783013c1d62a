/*
 * Dialog fragment base that passes each dismiss to an optional public listener and then clears it,
 * so a listener set once fires at most once.
 */
package com.netease.cc.common.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.cc.utils.ui.WindowUtils;
import com.netease.ccrecordlive.R;

public class GuessWebDialogFragment extends LandScapeDialogFragment implements WebViewFragment.OnCloseListener {

    public static GuessWebDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("URL", url);
        GuessWebDialogFragment fragment = new GuessWebDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Fragment createContentFragment() {
        // The "URL" key must match the one written in newInstance; true makes the content fragment
        // show its close button.
        WebViewFragment fragment = WebViewFragment.newInstance(getArguments().getString("URL"), true);
        fragment.setListener(this);
        return fragment;
    }

    @Override
    public void onClose() {
        dismiss();
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.AttentionHorizontalDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent call must run first, because it creates the container and queues the content
        // fragment; before it, getContainer returns null.
        super.onCreateView(inflater, container, savedInstanceState);
        WindowUtils.setupWindow(getDialog().getWindow());
        WindowUtils.setupView(getContainer());
        return getContainer();
    }
}

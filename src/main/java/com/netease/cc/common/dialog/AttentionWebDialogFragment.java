/*
 * Shows a web page in a dialog: the URL from newInstance's arguments goes to a WebViewFragment
 * with its close button shown, and the base class places that fragment in its content frame. The
 * child reports closing through OnCloseListener, and close dismisses the dialog. The dialog uses
 * its own style and a transparent window instead of the base class's dialog.
 */
package com.netease.cc.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.cc.utils.ui.WindowUtils;
import com.netease.ccrecordlive.R;

public class AttentionWebDialogFragment extends BaseContentDialogFragment implements WebViewFragment.OnCloseListener {

    public static AttentionWebDialogFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);

        AttentionWebDialogFragment fragment = new AttentionWebDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super, which builds the frame that getContentView returns; if super found no
        // activity, that frame is null.
        WindowUtils.setWindowTransparent(getDialog().getWindow());
        WindowUtils.adjustWindowLayout(getContentView());
        return getContentView();
    }

    @Override
    protected Fragment createContentFragment() {
        WebViewFragment fragment = WebViewFragment.newInstance(getArguments().getString("URL"), true);
        fragment.setListener(this);
        return fragment;
    }

    @Override
    public void close() {
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.AttentionHorizontalDialog);
    }
}

/*
 * Web dialog like its sibling, but the child's close button starts hidden and an optional
 * KeyboardHeightAdjuster is tied to the view's lifetime. setJsEnabled must be called before the
 * view is created, since onCreateView reads the flag to build the adjuster and onDestroyView
 * releases it.
 */
package com.netease.cc.common.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.ccrecordlive.js.KeyboardHeightAdjuster;

public class JsWebDialogFragment extends BaseContentDialogFragment implements WebViewFragment.OnCloseListener {
    private KeyboardHeightAdjuster jsBridge;
    private boolean                jsEnabled = false;

    public JsWebDialogFragment() {
    }

    public void setJsEnabled(boolean flag) {
        jsEnabled = flag;
    }

    public static JsWebDialogFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        JsWebDialogFragment fragment = new JsWebDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (jsEnabled) {
            // A new adjuster is built each time the view is created and released in onDestroyView.
            jsBridge = new KeyboardHeightAdjuster(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (jsBridge != null && jsEnabled) {
            jsBridge.release();
        }

    }

    @Override
    protected Fragment createContentFragment() {
        // false starts the close button INVISIBLE; the page can still show it through WebHelper's
        // visibility callback.
        WebViewFragment fragment = WebViewFragment.newInstance(getArguments().getString("URL"), false);
        fragment.setListener(this);
        return fragment;
    }

    @Override
    public void close() {
        dismiss();
    }
}

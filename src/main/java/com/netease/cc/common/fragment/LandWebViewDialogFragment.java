/*
 * Landscape web dialog that passes its URL through the arguments into a WebViewFragment with the
 * close button hidden. Close callbacks from that fragment dismiss the dialog. When jsEnabled is
 * set, a KeyboardHeightAdjuster is created with each view and released when that view is
 * destroyed.
 */
package com.netease.cc.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ccrecordlive.js.KeyboardHeightAdjuster;

public class LandWebViewDialogFragment extends LandScapeDialogFragment implements WebViewFragment.OnCloseListener {

    public static LandWebViewDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("URL", url);
        LandWebViewDialogFragment fragment = new LandWebViewDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*
    * 是否支持js
    * */
    private boolean jsEnabled = false;

    private KeyboardHeightAdjuster jsHelper;

    @Override
    protected Fragment createContentFragment() {
        // false keeps the content fragment's close button hidden at first; closing then relies on
        // the page's cancel callback.
        WebViewFragment fragment = WebViewFragment.newInstance(getArguments().getString("URL"), false);
        fragment.setListener(this);
        return fragment;
    }

    /**
     * Must be called before the view is created to have an effect, because the flag is read in
     * onCreateView and again in onDestroyView.
     */
    public void setJsEnabled(boolean jsEnabled) {
        this.jsEnabled = jsEnabled;
    }

    @Override
    public void onClose() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (jsEnabled) {
            // A new KeyboardHeightAdjuster is built each time the view is created.
            jsHelper = new KeyboardHeightAdjuster(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // jsHelper stays null until a view has been created with jsEnabled set, so both conditions
        // are checked.
        if (jsHelper != null && jsEnabled) {
            jsHelper.release();
        }
    }
}

/*
 * Shows a web page in a dialog fragment with a title bar and a close button. showUrl builds the
 * fragment through newInstance, which stores the address in the arguments; onViewCreated reads it
 * back, configures the WebView, loads the page and installs a client that copies each finished
 * page's title into the header and toasts load errors. onActivityCreated sets the dialog's window
 * animation and makes the back key step through WebView history before the dialog handles it.
 * onDestroyView detaches the client, hands the WebView to WebHelper for teardown and releases the
 * ButterKnife bindings.
 */
package com.netease.ccrecordlive.activity.realnameauth.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.netease.cc.common.ui.UITools;
import com.netease.cc.base.fragment.DismissFragment;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.js.WebHelper;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PopupWebViewFragment extends DismissFragment {

    @BindView(R.id.tv_page_title)
    TextView mTvPageTitle;
    @BindView(R.id.webView)
    WebView mWebView;
    private Unbinder unbinder;
    /**
     * Filled from the "URL" argument in onViewCreated and read by initWebView, so it is only
     * meaningful after the view exists.
     */
    public String url;


    public static void showUrl(FragmentManager fragmentManager, String url) {
        FragmentDialogUtils.showDialog(fragmentManager, newInstance(url));
    }

    /**
     * The address travels in the arguments Bundle under "URL", the same key onViewCreated reads
     * back.
     */
    public static PopupWebViewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("URL",url);
        PopupWebViewFragment fragment = new PopupWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pop_up_webview, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must be read before initWebView, which loads whatever this field holds at that moment.
        url = getArguments().getString("URL");

        initWebView();
        view.setFocusableInTouchMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // The binder nulls this field on unbind, so a page callback that arrives after the
                // view is torn down skips the title update.
                if (mTvPageTitle != null) {
                    // 获取当前网页的标题
                    mTvPageTitle.setText(webView.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only the description text reaches the user; errorCode and failingUrl are not
                // used.
                UITools.showToast(AppContext.getInstance(), description, 0);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        // Overview mode together with a wide viewport scales the page so its full width fits the
        // WebView.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        WebHelper.webViewLoadUrl(mWebView, url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The animation style is applied only when the dialog has a window.
        if (getDialog().getWindow() != null){
            getDialog().getWindow().getAttributes().windowAnimations = R.style.PopAnim;
        }

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the key with true keeps the dialog open while there is page history;
                // returning false lets the dialog handle back normally.
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

    @OnClick(R.id.btn_close)
    public void onClick() {
        // Dismisses even if the fragment state has already been saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // The client is detached before teardown so its callbacks no longer reach this fragment.
        if (mWebView != null) {
            mWebView.setWebViewClient(null);
        }
        WebHelper.destroyWebView(mWebView);
        super.onDestroyView();
        if (unbinder != null) {
            // The binder throws IllegalStateException when its bindings were already cleared, so a
            // second unbind is tolerated here.
            try {
                unbinder.unbind();
            } catch (IllegalStateException ignored) {
            }
        }
    }
}

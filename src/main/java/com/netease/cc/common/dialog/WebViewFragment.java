/*
 * Fragment that loads one URL into a WebView and wires page callbacks to a close listener.
 * newInstance stores the URL and the close-button flag, onCreate reads them, and onViewCreated
 * sets up the close button, the WebView client and a WebHelper before loading the page. The page
 * can show or hide the close button and ask to close, a tap on the button also calls the
 * listener's close, and onDestroy destroys the helper.
 */
package com.netease.cc.common.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.js.JsListenerAdapter;
import com.netease.ccrecordlive.js.JsWebViewClient;
import com.netease.ccrecordlive.js.WebHelper;
import com.tencent.smtt.sdk.WebView;

public class WebViewFragment extends Fragment implements View.OnClickListener {
    private String url;
    private WebView webView;
    private WebHelper webHelper;
    private WebViewFragment.OnCloseListener listener;
    private View btnClose;
    private boolean showCloseButton = false;
    private JsListenerAdapter helperListener = new JsListenerAdapter() {
        @Override
        public void onVisibilityChanged(boolean visibility) {
            if (WebViewFragment.this.btnClose != null) {
                // The page hides the button with GONE, while a false CLOSE_BTN starts it
                // INVISIBLE, which keeps its space.
                WebViewFragment.this.btnClose.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }

        }

        @Override
        public void onCancel() {
            // Without a listener, cancel requests from the page are dropped.
            if (WebViewFragment.this.listener != null) {
                WebViewFragment.this.listener.close();
            }

        }
    };

    public WebViewFragment() {
    }

    public void setListener(WebViewFragment.OnCloseListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is not stored in the arguments; only setListener supplies it.
     */
    public static WebViewFragment newInstance(String url, boolean used) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putBoolean("CLOSE_BTN", used);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = this.getArguments().getString("URL");
        this.showCloseButton = this.getArguments().getBoolean("CLOSE_BTN");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the container is ignored and the layout root's layout_
        // attributes are not applied.
        return LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_web_fragment, (ViewGroup)null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.btnClose = view.findViewById(R.id.btn_close);
        this.btnClose.setOnClickListener(this);
        this.btnClose.setVisibility(this.showCloseButton ? View.VISIBLE : View.INVISIBLE);
        this.webView = (WebView)view.findViewById(R.id.web_view);
        this.webView.setWebViewClient(new JsWebViewClient());
        this.webHelper = new WebHelper(this.getContext(), this.webView);
        this.webHelper.setWebHelperListener(this.helperListener);
        this.webHelper.registerHandle();
        WebHelper.webViewLoadUrl(this.webView, this.url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close && this.listener != null) {
            this.listener.close();
        }

        BehaviorLog.logClick("com/netease/cc/common/fragment/WebViewFragment", "onClick", "93", v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is created in onViewCreated, so this relies on the view having been built.
        this.webHelper.destroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Implemented by the dialogs shown here, each of which dismisses itself in close.
     */
    public interface OnCloseListener {
        void close();
    }
}

/*
 * Loads a URL into a WebView and reports close requests to an OnCloseListener. Arguments from
 * newInstance are read in onCreate, the layout is inflated in onCreateView, and onViewCreated
 * wires up the close button and a WebHelper before loading the URL. Close requests come from the
 * close button or from the WebHelper's onCancel callback, and onVisibilityChanged can later show
 * or hide the button. The WebHelper is destroyed in onDestroy.
 */
package com.netease.cc.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.js.JsListenerAdapter;
import com.netease.ccrecordlive.js.JsWebViewClient;
import com.netease.ccrecordlive.js.WebHelper;

public class WebViewFragment extends Fragment implements View.OnClickListener {

    private String url;
    private boolean showCloseButton = false;
    private WebView webView;
    private View closeButton;
    private OnCloseListener listener;

    private WebHelper webHelper;

    public static WebViewFragment newInstance(String url, boolean showCloseButton) {
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("CLOSE_BTN", showCloseButton);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every click is logged before it is dispatched by view id.
        BehaviorLog.log("com/netease/cc/common/fragment/WebViewFragment", "onClick", "92", v);
        if (v.getId() == R.id.btn_close) {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once here, so url and showCloseButton are set before onViewCreated
        // uses them.
        url = getArguments().getString("URL");
        showCloseButton = getArguments().getBoolean("CLOSE_BTN");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied; the
        // fragment manager attaches the returned view.
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_web_fragment, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webHelper.destroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        // INVISIBLE keeps the button's space in the layout, unlike the GONE used by
        // onVisibilityChanged.
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.INVISIBLE);

        webView = (WebView) view.findViewById(R.id.web_view);
        webView.setWebViewClient(new JsWebViewClient());
        // The listener and handlers are registered on the helper before the URL is loaded.
        webHelper = new WebHelper(getContext(), webView);
        webHelper.setWebHelperListener(webHelperListener);
        webHelper.registerHandle();
        WebHelper.webViewLoadUrl(webView, url);
    }

    /**
     * A field initialiser, so the adapter exists before onViewCreated hands it to the WebHelper;
     * it reads listener and closeButton at call time.
     */
    private JsListenerAdapter webHelperListener = new JsListenerAdapter() {
        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onVisibilityChanged(boolean useNavBar) {
            if (closeButton != null) {
                // closeButton is null until onViewCreated has run; hiding here uses GONE, so the
                // button takes no space.
                closeButton.setVisibility( useNavBar ? View.VISIBLE: View.GONE);
            }
        }
    };

    public interface OnCloseListener {
        void onClose();
    }
}

/*
 * Shows the agreement text in a WebView and requires the user to tick an agree box before moving
 * on. loadAgreement asks the server for the content and marks the next button as usable only when
 * non-empty content arrives. The checkbox toggle then lights or greys that button from this mark
 * and its own state, and stores the result in agreementChecked. submitSign reads agreementChecked,
 * drops rapid repeat taps and asks the server to record the upgrade. On an OK code it sets both
 * local sign flags and moves the host to step 2; otherwise it logs and toasts the reason. The
 * host, held between attach and detach, supplies the loading indicator and step navigation.
 */
package com.netease.cc.zhimaauth.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.rx.RxFragment;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.stats.PairKey;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.cc.zhimaauth.RealNameStatusRequest;
import com.netease.cc.zhimaauth.ZhimaAuthView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSignAgreementFragment extends RxFragment {

    private Unbinder unbinder;
    private ZhimaAuthView authCallback;
    private RealNameStatusRequest zhimaApi;
    /**
     * Set only by the checkbox handler; it is true only when the box is ticked and the agreement
     * content has already loaded.
     */
    private boolean agreementChecked = false;

    @BindView(R.id.content_view)
    WebView webView;
    @BindView(R.id.zhima_sign_agreement_text)
    TextView signAgreementCheckView;
    @BindView(R.id.tv_auth_next_step)
    TextView nextStepView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_zhima_sign_agreement, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        webView.setWebChromeClient(new WebChromeClient());
        if (authCallback != null) {
            authCallback.optimizeView(webView);
        }
        // Created before loadAgreement, which uses it at once, and before any submit tap can reach
        // fetchUpgradeState.
        zhimaApi = new RealNameStatusRequest();

        bindClickListeners();
        // loadAgreement resets the next button's tag to false, so ticking the box leaves the
        // button grey until the server returns the content.
        loadAgreement();
        ClickEventReporter.buildAndPostLog("clk_mob_12_28", "-2",
                PairKey.join("G10321", "155182"));
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ZhimaAuthView) {
            authCallback = (ZhimaAuthView) getActivity();
        } else {
            // A host that does not implement ZhimaAuthView fails here at attach time rather than
            // on its first callback.
            throw new IllegalArgumentException("getActivity must implement AuthCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, which is why every callback below checks for null: server replies can
        // arrive after the fragment has left its host.
        authCallback = null;
    }

    /**
     * 1.同意按钮绑定点击区域; 2.确定下一步按钮绑定跳转区域。
     */
    private void bindClickListeners() {
        // 点击 "我已阅读并同意" 区域的点击事件
        signAgreementCheckView.setTag(false);
        // The ticked state lives in the view's tag, starting at false. Each click flips it and
        // swaps the left drawable to match the new state.
        signAgreementCheckView.setOnClickListener(v -> {
            if (signAgreementCheckView.getTag() instanceof Boolean) {
                Boolean lastState = (Boolean) signAgreementCheckView.getTag();
                signAgreementCheckView.setTag(!lastState);
                Drawable drawable;
                if (lastState) { // 如果之前选择了
                    drawable = getResources().getDrawable(R.drawable.sign_agreement_unchecked);
                } else {
                    drawable = getResources().getDrawable(R.drawable.sign_agreement_checked);
                }
                // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                // minimum size first or the icon would not be sized.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                signAgreementCheckView.setCompoundDrawables(drawable, null, null, null);
                // 判断下一步是否应该亮灰
                if (nextStepView.getTag() instanceof Boolean) {
                    // Example: content loaded (next tag true) and box previously unticked
                    // (lastState false) gives a blue button and agreementChecked true. If the
                    // content never loaded, ticking still gives grey and false.
                    if ((Boolean) nextStepView.getTag() && !lastState) { // 当前getTag获得TRUE，说明可以跳转，并且状态为NOT LAST STATE
                        agreementChecked = true;
                        nextStepView.setBackgroundResource(R.drawable.shape_sign_next_blue_rectangle);
                    } else { // 当前getTag获得FALSE，说明不可以跳转，或者状态为 LAST STATE
                        agreementChecked = false;
                        nextStepView.setBackgroundResource(R.drawable.shape_sign_next_gray_rectangle);
                    }
                }
            }
            BehaviorLog.logClick("com/netease/cc/zhimaauth/fragment/AuthSignAgreementFragment", "onClick", "93", v);
        });
        // 点击 "下一步" 区域的点击事件
        nextStepView.setOnClickListener(v -> {
            submitSign(v);
            BehaviorLog.logClick("com/netease/cc/zhimaauth/fragment/AuthSignAgreementFragment", "onClick", "120", v);
        });
    }

    /**
     * 加载协议到webview
     */
    private void loadAgreement() {
        // 初始不可跳转
        nextStepView.setTag(false);

        // The host's loading indicator is hidden on both success and failure, although this method
        // never shows it.
        zhimaApi.fetchZhimaConfig(new JwtCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, int i) {
                if (null != authCallback) {
                    authCallback.hideLoading();
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    auth: {
                        // Any status other than 1 leaves the block, so the next button stays
                        // disabled and no content is shown.
                        if (data.optInt("status") != 1) break auth;
                        String content = data.optString("content");
                        // The views are checked because the reply may arrive after unbind has
                        // nulled them.
                        if (StringUtils.isNotEmpty(content) && nextStepView != null && webView != null) {
                            nextStepView.setTag(true); // 可以跳转
                            // Renders the returned HTML as UTF-8 with no base or history URL.
                            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e, int i) {
                if (null != authCallback) {
                    authCallback.hideLoading();
                }
            }
        });
    }

    public void submitSign(View view) {
        try {
            // Logged before any check, so every tap is reported with if_sign 1 or 0, including
            // taps that are later dropped as repeats.
            ClickEventReporter.buildAndPostJsonLog("clk_mob_12_29", new JSONObject()
                    .put("if_sign", agreementChecked ? 1 : 0),
                    PairKey.join("G10321", "155182"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!agreementChecked){
            if (signAgreementCheckView.getTag() instanceof Boolean) {
                // When the box is ticked but agreementChecked is false because no content loaded,
                // the tap does nothing and shows no toast.
                if (!(Boolean) signAgreementCheckView.getTag()) { // 上一个状态不是选中，才加Toast
                    Toast.makeText(getActivity(), getString(R.string.please_check_zhima_agreement), Toast.LENGTH_SHORT).show();
                }
            }
        } else{ // 如果协议已同意
            long now = SystemClock.uptimeMillis();
            // lastClickTime is updated even when a tap is dropped, so the 600 ms window is
            // measured from the latest tap rather than the last accepted one.
            boolean interval = AbsDebounceOnClickListener.isWithinInterval(lastClickTime, now, 600L);
            lastClickTime = now;
            if (interval) {
                return;
            }

            if (null != authCallback) {
                // Every showLoading here is matched by hideLoading in both the success and failure
                // callbacks.
                authCallback.showLoading();
            }
            zhimaApi.fetchUpgradeState(new JwtCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject, int i) {
                    if (null != authCallback) {
                        authCallback.hideLoading();
                    }
                    // 成功则跳转！
                    if (TextUtils.equals(jsonObject.optString("code"), "OK") && null != authCallback) {
                        // 修改认证的两个标识位
                        RealNameAuthUtil.setSignedSignAgreement(true);
                        // Both flags are set before switching to step 2: signed, and no upgraded
                        // agreement pending any more.
                        RealNameAuthUtil.setUpgradeForSignAgreement(false);
                        authCallback.setStep(2);
                    } else { // 认证失败
                        // An empty reason is still reported but produces no toast.
                        String reason = jsonObject.optString("why");
                        try { // 上报认证结构确认认证失败
                            ClickEventReporter.buildAndPostJsonLog("clk_mob_12_30", new JSONObject()
                                    .put("if_sign", 1).put("content", reason),
                                    PairKey.join("G10321", "155182"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (StringUtils.isNotEmpty(reason)) {
                            // The toast is posted to the main thread, and getContext is checked
                            // again because the fragment may have detached by the time it runs.
                            MainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Context context = getContext();
                                    if (context != null) {
                                        Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Exception e, int i) {
                    if (null != authCallback) {
                        authCallback.hideLoading();
                    }
                    try { // 上报认证结构确认认证失败
                        ClickEventReporter.buildAndPostJsonLog("clk_mob_12_30", new JSONObject()
                                .put("if_sign", 1).put("content", "返回结构出错"),
                                PairKey.join("G10321", "155182"));
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    // A transport failure always shows a fixed server-error message, whatever the
                    // exception was.
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Context context = getContext();
                            if (context != null) {
                                Toast.makeText(context, "服务器错误", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Swallows the exception the binder throws when its bindings were already cleared, so
            // a repeated onDestroyView does not crash.
            unbinder.unbind();
        } catch (IllegalStateException e) {
            // 绑定已被清除
        }
    }

    /**
     * Starts at 0 and is updated on each tap that passes the agreement check.
     */
    private long lastClickTime;
}

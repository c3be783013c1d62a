/*
 * Shows the result screen after a failed face-detection check and passes each of its three button
 * taps on to the host activity. It reaches the host through the ZhimaAuthView cast in onAttach, so
 * the host must implement that interface. onAttach runs before onViewCreated, so the callback is
 * already set when the fallback button's visibility is chosen.
 */
package com.netease.cc.zhimaauth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.cc.rx.RxFragment;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.stats.PairKey;
import com.netease.cc.zhimaauth.ZhimaAuthView;
import com.netease.ccrecordlive.R;

public class AuthReviewAuthFragment extends RxFragment {

    @BindView(R.id.layout_auth_failed)
    LinearLayout mLayoutAuthFailed;
    @BindView(R.id.tv_detect_failed)
    TextView mTvDetectFailed;

    private ZhimaAuthView authCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_zhima_auth_result, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pre-auth fallback button is hidden in web-auth mode and shown in every other mode.
        mTvDetectFailed.setVisibility(authCallback.isWebAuth() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast has no type check, so a host that is not a ZhimaAuthView throws
        // ClassCastException here at attach time.
        authCallback = (ZhimaAuthView) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // 开始芝麻认证
    @OnClick(R.id.tv_start_face_detect)
    public void startZhimaAuth() {
        ClickEventReporter.buildAndPostLog("clk_mob_12_37", "-2",
                PairKey.join("G10321", "155182"));
        authCallback.startAuth();
    }

    // 跳转到填写步骤
    @OnClick(R.id.tv_refill_in)
    public void toFillInStep() {
        // Navigation is handed back to the host; this fragment never swaps screens itself.
        authCallback.setStep(2);
    }

    // 使用预认证方式
    @OnClick(R.id.tv_detect_failed)
    public void usePreAuth() {
        ClickEventReporter.buildAndPostLog("clk_mob_12_39", "-2",
                PairKey.join("G10321", "155182"));
        authCallback.startRealNameAuth();
    }

}

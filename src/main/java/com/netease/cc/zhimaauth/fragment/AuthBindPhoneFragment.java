/*
 * Runs the phone-binding step: the user enters an 11-character phone number and a 4-character
 * code, requests the code through RealNameApi.verifyCode, and submits both through
 * RealNameApi.bindPhone. A verify-code reply either shows the optional send-by-SMS panel and
 * starts a once-per-second countdown that keeps the get-code button disabled, or resets the button
 * and shows a toast for its rcode. A bind reply with rcode 0 stores the returned mobile, posts
 * RealNameAuthPlaceholder on EventBus and moves the host to step 1. The phoneValid and codeValid
 * flags gate the next-step button, and countDownSubscription and showMessage carry state from a
 * verify-code reply to the countdown ticks.
 */
package com.netease.cc.zhimaauth.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.netease.cc.common.log.Logger;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.rx.RxFragment;
import com.netease.cc.rx.SimpleSubscriber;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.stats.JsonBuilder;
import com.netease.cc.stats.PairKey;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.date.DateUtil;
import com.netease.cc.zhimaauth.ZhimaAuthView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.realnameauth.RealNameApi;
import com.netease.ccrecordlive.controller.realnameauth.common.RealNameAuthPlaceholder;
import com.netease.ccrecordlive.controller.realnameauth.model.BindPhoneInfo;
import com.netease.ccrecordlive.controller.realnameauth.model.VerifyCodeInfo;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 芝麻认证 绑定手机号
 */
public class AuthBindPhoneFragment extends RxFragment {

    /**
     * Bound views are assigned by AuthBindPhoneFragment_ViewBinding during ButterKnife.bind in
     * onCreateView and set back to null by its unbind, so they are null outside that window.
     */
    @BindView(R.id.et_phone_number)
    EditText mEtPhoneNumber;
    @BindView(R.id.et_verify_code)
    EditText mEtVerifyCode;
    @BindView(R.id.tv_auth_next_step)
    TextView mTvAuthNextStep;
    @BindView(R.id.tv_send_text)
    TextView mTvSendText;
    @BindView(R.id.tv_send_num)
    TextView mTvSendNum;
    @BindView(R.id.tv_send_msg)
    TextView mTvSendMsg;
    @BindView(R.id.layout_send_msg)
    LinearLayout mLayoutSendMsg;
    @BindView(R.id.tv_get_validate_code)
    TextView mTvGetValidateCode;

    /**
     * Host callback used for the loading indicator and step switching; it is set in onAttach and
     * cleared in onDetach.
     */
    private ZhimaAuthView authCallback;
    /**
     * Recomputed on every text change of the matching field; the next-step button is enabled only
     * while both flags are true.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;
    /**
     * The countdown started last; resetSendCodeButton removes it when the countdown ends or a
     * request fails.
     */
    private Subscription countDownSubscription;
    /**
     * Taken from the latest verify-code reply; it picks the countdown text format used in
     * updateCountDown.
     */
    private boolean showMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_zhima_auth_bind_phone, container, false);
        // Binding has to happen before any bound field is used below; the Unbinder it returns is
        // kept in unbinder.
        unbinder = ButterKnife.bind(this, root);
        ClickEventReporter.buildAndPostLog("clk_mob_12_25", "-2", PairKey.join("G10321", "155182"));

        mEtPhoneNumber.requestFocus();
        // Focus moves to the phone field at once, and the keyboard is opened for it 500 ms later
        // through the view's message queue.
        mEtPhoneNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardListener.showSoftKeyboard(mEtPhoneNumber);
            }
        }, 500);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ZhimaAuthView; otherwise attaching fails with
        // IllegalArgumentException.
        if (context instanceof ZhimaAuthView) {
            authCallback = (ZhimaAuthView) getActivity();
        } else {
            throw new IllegalArgumentException("getActivity must implement AuthCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        authCallback = null;
    }

    @OnTextChanged(R.id.et_phone_number)
    public void onPhoneTextChange(CharSequence text) {
        // Only the length is checked: "13800000000" (11 characters) passes, while 10 or 12
        // characters fail. The result also enables or disables the get-code button.
        phoneValid = !TextUtils.isEmpty(text) && text.length() == 11;

        mTvGetValidateCode.setEnabled(phoneValid);
        updateNextStepButton();
    }

    @OnTextChanged(R.id.et_verify_code)
    public void onCodeTextChange(CharSequence text) {
        // The code counts as valid at exactly 4 characters, with no check on its content.
        codeValid = !TextUtils.isEmpty(text) && text.length() == 4;

        updateNextStepButton();
    }

    @OnClick(R.id.tv_get_validate_code)
    public void onGetValidCode() {
        // The button is disabled before the request so repeated taps cannot send duplicate
        // requests. It is enabled again by resetSendCodeButton on error, on a failure reply, or
        // when the countdown reaches 0.
        mTvGetValidateCode.setEnabled(false);
        addSubscription(RealNameApi.verifyCode(mEtPhoneNumber.getText().toString())
                .subscribe(new SimpleSubscriber<VerifyCodeInfo>() {
                    @Override
                    public void onNext(VerifyCodeInfo verifyCodeInfo) {
                        AuthBindPhoneFragment.this.onVerifyCodeResult(verifyCodeInfo);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed request restores the button without showing a toast.
                        resetSendCodeButton();
                    }
                }));
    }

    @OnClick(R.id.tv_auth_next_step)
    public void onNextStep() {
        ClickEventReporter.buildAndPostLog("clk_mob_12_26", "-2", PairKey.join("G10321", "155182"));
        // The loading indicator is hidden on both the success and the error path. On success it is
        // hidden after the result has been handled.
        authCallback.showLoading();
        addSubscription(RealNameApi.bindPhone(mEtPhoneNumber.getText().toString(), mEtVerifyCode.getText().toString())
                .subscribe(new SimpleSubscriber<BindPhoneInfo>() {
                    @Override
                    public void onNext(BindPhoneInfo bindPhoneInfo) {
                        AuthBindPhoneFragment.this.onBindPhoneResult(bindPhoneInfo);
                        authCallback.hideLoading();

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        authCallback.hideLoading();

                    }
                }));
    }

    private void onBindPhoneResult(BindPhoneInfo bindPhoneInfo) {
        // A nonzero rcode becomes a toast through showBindPhoneError; only rcode 0 is treated as
        // success.
        if (bindPhoneInfo.rcode != 0) {
            showBindPhoneError(bindPhoneInfo.rcode);
        } else {
            // On success the returned mobile is saved and listeners are notified through EventBus
            // before the host advances to step 1.
            UserSettings.setUserToken(bindPhoneInfo.mobile);
            EventBus.getDefault().post(new RealNameAuthPlaceholder());
            authCallback.setStep(1);
        }
    }

    private void onVerifyCodeResult(VerifyCodeInfo verifyCodeInfo) {
        // needUpdateLayout separates a usable reply from a failure. A countdown runs only when
        // countDown is greater than 0.
        if (verifyCodeInfo.needUpdateLayout()) {
            // showMessage is stored before the countdown starts so the first tick already uses the
            // right text format.
            showMessage = verifyCodeInfo.needShowMessage();
            updateSendMessageLayout(verifyCodeInfo);
            if (verifyCodeInfo.countDown > 0) {
                verifyCodeInfo.showCountDownTips();
                startCountDown(verifyCodeInfo.countDown);
            }
        } else {
            resetSendCodeButton();
            showVerifyCodeError(verifyCodeInfo.rcode);
        }
    }

    private void startCountDown(int countDown) {
        // The first emission comes after 1 second. getAndDecrement returns the current value and
        // then lowers it, so countDown 3 emits 3, 2, 1, 0 at seconds 1 to 4, and the 0 ends the
        // countdown. AtomicInteger is used because interval emits on RxJava's computation
        // scheduler.
        final AtomicInteger mCount = new AtomicInteger(countDown);
        // The ticks are moved to the main thread by observeOn before updateCountDown touches the
        // button.
        countDownSubscription = Observable.interval(1L, 1L, TimeUnit.SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long o) {
                        return mCount.getAndDecrement();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        updateCountDown(integer);
                    }
                });
        addSubscription(countDownSubscription);

    }

    /**
     * A positive value keeps the button disabled and shows the remaining time, formatted by
     * DateUtil.formatDuration when showMessage is set and as raw seconds otherwise. A value of 0
     * or below ends the countdown.
     */
    private void updateCountDown(Integer integer) {
        if (integer > 0) {
            mTvGetValidateCode.setEnabled(false);
            if (showMessage) {
                mTvGetValidateCode.setText(AppResHelper.getString(R.string.login_sms_login_deadline_minute, DateUtil.formatDuration(integer)));
            } else {
                mTvGetValidateCode.setText(AppResHelper.getString(R.string.login_sms_login_deadline, integer));
            }
        } else {
            resetSendCodeButton();
        }
    }

    private void resetSendCodeButton() {
        // The last started countdown is stopped before the button is enabled, so later ticks
        // cannot disable it again.
        removeSubscription(countDownSubscription);

        mTvGetValidateCode.setEnabled(true);
        mTvGetValidateCode.setText(AppResHelper.getString(R.string.login_sms_login_resend));
    }

    private void updateSendMessageLayout(final VerifyCodeInfo verifyCodeInfo) {
        // The SMS panel is shown only when the reply asks for it. Each reply installs a new click
        // listener that captures that reply's smsPhone and smsWord.
        if (verifyCodeInfo.needShowMessage()) {
            mLayoutSendMsg.setVisibility(View.VISIBLE);

            mTvSendText.setText(verifyCodeInfo.smsWord);
            mTvSendNum.setText(verifyCodeInfo.smsPhone);
            mTvSendMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSmsApp(verifyCodeInfo.smsPhone, verifyCodeInfo.smsWord);
                    BehaviorLog.logClick("com/netease/cc/zhimaauth/fragment/AuthBindPhoneFragment", "onClick", "245", v);
                }
            });
        } else {
            mLayoutSendMsg.setVisibility(View.GONE);
        }
    }

    private void openSmsApp(String smsPhone, String smsWord) {
        // The smsto: URI sets the recipient, and the sms_body extra pre-fills the message text.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsPhone));
        smsIntent.putExtra("sms_body", smsWord);
        // startActivity throws when no app can handle the intent. The exception is only logged, so
        // the tap silently does nothing.
        try {
            startActivity(smsIntent);
        } catch (Exception exception) {
            Logger.info("AuthBindPhoneFragment", exception);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    private void updateNextStepButton() {
        if (phoneValid && codeValid) {
            mTvAuthNextStep.setEnabled(true);
        } else {
            mTvAuthNextStep.setEnabled(false);
        }
    }

    protected void showVerifyCodeError(int rcode) {
        // Only rcodes 1 to 5 and 7 have a message; any other rcode, including 6, shows nothing.
        if (rcode == 1) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.get_verify_code_error_1, Toast.LENGTH_SHORT);
        } else if (rcode == 2) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.get_verify_code_error_2, Toast.LENGTH_SHORT);
        } else if (rcode == 3) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.get_verify_code_error_3, Toast.LENGTH_SHORT);
        } else if (rcode == 4) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.get_verify_code_error_4, Toast.LENGTH_SHORT);
        } else if (rcode == 5) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.get_verify_code_error_5, Toast.LENGTH_SHORT);
        } else if (rcode == 7) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.get_verify_code_error_7, Toast.LENGTH_SHORT);
        }
    }


    protected void showBindPhoneError(int rcode) {
        // rcodes 1 and 2 share a message, as do 7, 8 and -2, and -1 uses the network message. Any
        // other rcode leaves content empty, and that empty content is still shown and reported.
        String content = "";
        if (rcode == 1 || rcode == 2) {
            content = AppResHelper.getString(R.string.bind_phone_error_1);
        } else if (rcode == 3) {
            content = AppResHelper.getString(R.string.bind_phone_error_3);
        } else if (rcode == 4) {
            content = AppResHelper.getString(R.string.bind_phone_error_4);
        } else if (rcode == 5) {
            content = AppResHelper.getString(R.string.bind_phone_error_5);
        } else if (rcode == 6) {
            content = AppResHelper.getString(R.string.bind_phone_error_6);
        } else if (rcode == 7 || rcode == 8) {
            content = AppResHelper.getString(R.string.bind_phone_error_server_error);
        } else if (rcode == -1) {
            content = AppResHelper.getString(R.string.get_verify_code_net_work_error);
        } else if (rcode == -2) {
            content = AppResHelper.getString(R.string.bind_phone_error_server_error);
        }
        UITools.showToast(AppContext.getInstance(), content, Toast.LENGTH_SHORT);
        // The same text shown to the user is sent under the JSON key "content".
        ClickEventReporter.buildAndPostLog("clk_mob_12_27", JsonBuilder.buildJson("content", content), PairKey.join("G10321", "155182"));
    }
}

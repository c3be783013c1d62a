/*
 * Drives the phone-number plus SMS-code login screen through the URS SDK. Button clicks and the
 * keyboard Done action lead to onGetCodeClick and onLoginClick, which call savePhoneNum, validate
 * PhoneLoginActivity.loginAccount and the code, then call the SDK with this fragment as both
 * callback and progress listener. Results come back through onSuccess and onError, switched on the
 * URSAPI kind: a sent code starts a 60-second resend countdown driven by message 1 on the
 * inherited handler, a verified code hands off to startLoginServer, and a web ticket opens a
 * password-setting page. Failures close the loading dialog and route the error code to a toast or
 * a dialog.
 */
package com.netease.ccrecordlive.activity.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.netease.cc.base.activity.BaseBrowserActivity;
import com.netease.cc.common.callback.ResultCallback;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AesUtil;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.PhoneLoginActivity;
import com.netease.ccrecordlive.activity.login.credential.CredentialStore;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.LoginSession;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.login.callback.ErrorMessageHelper;
import com.netease.ccrecordlive.controller.login.event.ValueEvent;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.nis.captcha.CaptchaConfiguration;

import java.net.URLEncoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机登录
 */
public class PhoneSmsLoginFragment extends BasePhoneLoginFragment
        implements Progress, URSAPICallback {
    /**
     * Host activity captured in onAttach; onSuccess uses it to launch the browser and to set
     * pendingFinish.
     */
    private Activity activity;
    /**
     * Absolute expiry of the resend countdown in whole epoch seconds, set by startCountdown to now
     * plus 60 and read on each tick by onHandleMessage.
     */
    private int deadline; //过期的时戳
    /**
     * ButterKnife binding handle created in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Input for the SMS code; its text is what onLoginClick submits, and the keyboard Done action
     * on it triggers login.
     */
    @BindView(R.id.input_validate_code)
    public CustomLoginInputView mEtValidateCode;

    /**
     * Get-code button; disabled while a send is pending or counting down, re-enabled with resend
     * text by resetCountdown or when the countdown reaches zero.
     */
    @BindView(R.id.txt_get_validate_code)
    public TextView mTxtGetValidateCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container.
        View root = inflater.inflate(R.layout.fragment_phone_sms_login, null);
        // Binding must come before initViews, which dereferences the bound views.
        unbinder = ButterKnife.bind(this, root);

        initViews();

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (unbinder != null) {
            // unbind throws IllegalStateException once the bindings are already cleared, so a
            // repeated unbind is swallowed instead of crashing teardown.
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                //IGNORE
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message and callback, which stops the countdown ticks
        // once the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mEtValidateCode.markReset();
        mEtPhoneNum.markReset();
        // Done on the code keyboard submits exactly like the login button; returning false for
        // other actions leaves default IME handling in place.
        mEtValidateCode.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Only when the stored login type is 5, the same type this fragment reports for SMS login,
        // is the saved account prefilled, with the cursor placed after its last character.
        if (UserSettings.getLoginType() == 5) {
            CredentialStore.loadCredentials();
            mEtPhoneNum.setText(CredentialStore.username);
            mEtPhoneNum.setSelection(mEtPhoneNum.getText().length());
        }

        //手机号为空时才弹出键盘
        if (CredentialStore.username == null || StringUtils.isBlank(mEtPhoneNum.getText())) {
            MainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoftKeyboardListener.showSoftKeyboard(getActivity());
                }
            }, 150);
        }

        mEtPhoneNum.setCustomInputContentChangeListener(this);
        mEtValidateCode.setCustomInputContentChangeListener(this);

    }

    @Override
    public void restorePhoneNum() {
        if (mEtPhoneNum != null) {
            mEtPhoneNum.setText(PhoneLoginActivity.loginAccount);
            if (StringUtils.isNotEmpty(PhoneLoginActivity.loginAccount)) {
                mEtPhoneNum.setSelection(PhoneLoginActivity.loginAccount.length());
            }
        }
    }

    /**
     * 获取 Web Ticket，成功后跳转到URS密码设置页面。
     */
    public void requestWebTicket() {
        // The result returns to onSuccess as AQUIRE_WEB_TICKET, where it becomes the
        // password-setting URL; no progress listener is attached, and exceptions thrown here are
        // logged rather than propagated.
        try {
            URSdk.customize("cc", this)
                 .setProgress(null)
                 .build()
                 .aquireWebTicket("", "", "");
        } catch (Exception e) {
            Log.error("TAG_LOGIN", "handleGuideSetPassword", e, true);
        }
    }

    /**
     * 拼接链接
     */
    private String buildPasswordSetUrl(String ticket) {
        // The session token is AES-encrypted with the session key and embedded as params in the
        // inner page URL, which is URL-encoded as a whole so its own query string survives inside
        // the outer ticketlogin URL.
        String id = LoginSession.getId();
        String params = AesUtil.encrypt("token=" + LoginSession.getToken(), LoginSession.getKey());

        String url = "https://sdk.account.example/services/ticketlogin?ticket=" + ticket + "&product=cc_client" + "&domains=account.example" + "&url=" + URLEncoder.encode(
                "http://aq.account.example/yd/appin?" + "module=passwordSet" + "&id=" + id + "&product=cc_client" + "&params=" + params) + "&url2=" + "http://aq.account.example/yd/sorry";
        return url;
    }

    @OnClick({ R.id.txt_get_validate_code, R.id.txt_login, R.id.txt_password_login })
    public void onViewClick(View v) {
        // Single entry for the three bound clicks; the password option asks the host to switch to
        // login type 1 and does nothing if the host is not a PhoneLoginActivity.
        switch (v.getId()) {
            case R.id.txt_get_validate_code: //获取短信验证码
                onGetCodeClick();
                break;
            case R.id.txt_login: //手机登录
                onLoginClick();
                break;
            case R.id.txt_password_login: //密码登录
                if (getActivity() != null && getActivity() instanceof PhoneLoginActivity) {
                    ((PhoneLoginActivity) getActivity()).switchFragmentByLoginType(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void onGetCodeClick() {
        // savePhoneNum must run first, because the emptiness check reads
        // PhoneLoginActivity.loginAccount rather than the field itself.
        savePhoneNum();
        //手机号为空
        if (StringUtils.isEmpty(PhoneLoginActivity.loginAccount)) {
            UITools.showToastByResId(AppContext.getInstance(),
                    R.string.login_sms_input_phone_number, Toast.LENGTH_SHORT);
            return;
        }

        //切换输入框焦点
        mEtValidateCode.getEditText().requestFocus();
        mTxtGetValidateCode.setEnabled(false);

        //发送短信验证码
        try {
            // The request carries a captcha configuration built from the application context, and
            // the number is sent with its country code from getPhoneNumWithCtCode.
            URSCaptchaConfiguration captchaConfig = URSCaptchaConfiguration.createCaptchaConfigurationBuilder(
                    new CaptchaConfiguration.Builder(), AppContext.getInstance());
            URSdk.customize("cc", this)
                 .setProgress(this)
                 .build()
                 .aquireSmsCode(getPhoneNumWithCtCode(), captchaConfig);
        } catch (Exception e) {
            Log.exception("TAG_LOGIN", e, true);
        }
    }

    /**
     * 手机验证码登录
     */
    private void onLoginClick() {

        // Checks run in the order agreement, phone, code; each failure shows a toast and returns
        // before any dialog or SDK call, so nothing has to be reset.
        if (!isAgreementChecked()) {
            UITools.showToastByResId(AppContext.getInstance(),
                    R.string.login_user_agreement_warning, Toast.LENGTH_SHORT);
            return;
        }

        savePhoneNum();
        if (StringUtils.isEmpty(PhoneLoginActivity.loginAccount)) {
            UITools.showToastByResId(AppContext.getInstance(),
                    R.string.login_sms_input_phone_number, Toast.LENGTH_SHORT);
            return;
        }
        String smsCode = mEtValidateCode.getText();       //得到验证码
        if (StringUtils.isEmpty(smsCode)) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.login_sms_input_sms_code,
                    Toast.LENGTH_SHORT);
            return;
        }

        /* 点击登录键后，收起键盘 */
        SoftKeyboardListener.hideSoftKeyboard(getActivity());

        // The loading dialog stays up until resetSmsFragment dismisses it on an SDK or login
        // error; onSuccess does not dismiss it.
        showCommonDialog();

        ReportUtils.reportLoginBegin(5);

        Logger.info("TAG_LOGIN", "验证码页面点击登录-->手机号:" + getPhoneNumWithCtCode());
        // The verification result returns to onSuccess or onError as VERTIFY_SMS_CODE.
        URSdk.customize("cc", this)
             .setProgress(this)
             .build()
             .vertifySmsCode(getPhoneNumWithCtCode(), smsCode, null);
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        // An absolute deadline, not a counter, lets every tick recompute the remaining time from
        // the clock so late ticks cannot drift; a send at epoch second 1000 gives deadline 1060.
        deadline = (int) (System.currentTimeMillis() / 1000) + 60;
        // First tick runs immediately; onHandleMessage then reschedules the following ones.
        handler.obtainMessage(1).sendToTarget();
    }

    private void resetCountdown() {
        // Cancels pending ticks and restores the button; the null checks let it run from onError
        // even after the views were unbound.
        if (handler != null) {
            handler.removeMessages(1);
        }
        if (mTxtGetValidateCode != null) {
            mTxtGetValidateCode.setEnabled(true);
            mTxtGetValidateCode.setText(
                    AppResHelper.getString(R.string.login_sms_login_resend));
        }
    }

    /** 更新倒计时 */
    private void updateCountdownText(int countdown) {
        // Returns quietly once ButterKnife has cleared the field, so a tick arriving after
        // onDestroyView changes nothing.
        if (mTxtGetValidateCode == null) {
            return;
        }

        // Positive seconds show the formatted countdown with the button disabled; zero or below,
        // which the tick ending the loop produces, re-enables it with resend text.
        if (countdown > 0) {
            mTxtGetValidateCode.setEnabled(false);
            mTxtGetValidateCode.setText(
                    AppResHelper.getString(R.string.login_sms_login_deadline, countdown));
        } else {
            mTxtGetValidateCode.setEnabled(true);
            mTxtGetValidateCode.setText(
                    AppResHelper.getString(R.string.login_sms_login_resend));
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        if (msg.what == 1) {
            // Send at second 1000, tick at 1012.7 s: the clock truncates to 1012 and countdown is
            // 48. Ticking every 500 ms keeps the shown value within about half a second of the
            // clock, and the loop stops after the first non-positive value.
            int countdown = (int) (deadline - (System.currentTimeMillis() / 1000));
            updateCountdownText(countdown);
            if (countdown > 0) {
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object response, Object extra) {
        // The switch is wrapped so an unexpected response type or UI failure is logged rather than
        // thrown back into the SDK callback.
        try {
            switch (ursapi) {
                case AQUIRE_SMS_CODE:  //获取短信成功
                    startCountdown();
                    UITools.showToastByResId(AppContext.getInstance(),
                            R.string.login_sms_code_send_success, Toast.LENGTH_SHORT);

                    Logger.info("TAG_LOGIN", "验证码已发生-->"
                            + String.format("AQUIRE_SMS_CODE onSuccess thread = %s  ursapi = %s "
                            + "response = %s", Thread.currentThread()
                                                     .getName(), ursapi, response));
                    break;
                case VERTIFY_SMS_CODE: //短信验证码登录成功
                    Logger.info("TAG_LOGIN", "验证码页面真正登录-->"
                            + String.format("VERTIFY_SMS_CODE onSuccess thread = %s  ursapi"
                                    + " = %s " + "response"
                                    + " = %s", Thread.currentThread()
                                                      .getName(), ursapi, response));
                    // 清除密码
                    CredentialStore.save(PhoneLoginActivity.loginAccount, "");
                    // Hands off to the app's own login with type 5; the loading dialog opened by
                    // onLoginClick stays open here.
                    startLoginServer(5);

                    // The flag is reset first and set only when the response text contains
                    // flag_pass:false, so a true left from an earlier login never carries over.
                    PhoneLoginActivity.isSettingPassword = false;
                    if (response != null && response.toString().contains("flag_pass:false")) {
                        PhoneLoginActivity.isSettingPassword = true;
                    }
                    break;
                case AQUIRE_WEB_TICKET:  //获取ticket成功
                    // The response is cast to WebTicket; a different type would raise
                    // ClassCastException, which the surrounding catch logs.
                    String ticket = ((WebTicket) response).getTicket();
                    String urlStr = buildPasswordSetUrl(ticket);
                    Logger.info("TAG_LOGIN", "验证码页面AQUIRE_WEB_TICKET");
                    // The browser is started from the stored host, and pendingFinish is set only
                    // when that host is a PhoneLoginActivity.
                    BaseBrowserActivity.startWithAutoScale(activity, "", urlStr, true);
                    if (activity instanceof PhoneLoginActivity) {
                        ((PhoneLoginActivity) activity).pendingFinish = true;
                    }
                    break;
            }
        } catch (Exception e) {
            Log.error("TAG_LOGIN", "onSuccess CallBack Error", e, true);
        }
    }

    @Override
    public void onError(URSAPI ursapi, int errorType, int code,
                        String errorDescription, Object detail, Object extra) {
        try {
            // Every SDK failure is reported first with type 5 and source urs_sdk; errorType and
            // the ErrorMessageHelper text are joined by an underscore, so errorType 2 with message
            // timeout gives 2_timeout.
            ReportUtils.reportLoginFailed(PhoneLoginActivity.loginAccount, code,
                    errorType + "_" + ErrorMessageHelper.toMessage(detail), 5, "urs_sdk");

            Logger.info("TAG_LOGIN", String.format("acquireSmsCode onError thread =%s ursapi = %s "
                            + "errorType = %s code =%s errorDescription = %s",
                    Thread.currentThread().getName(), ursapi,
                    errorType, code, detail));
            switch (ursapi) {
                case AQUIRE_SMS_CODE:
                    // A failed send re-enables the get-code button and returns focus to the phone
                    // field.
                    resetCountdown();
                    mEtPhoneNum.getEditText().requestFocus();
                    /**超过次数显示锁定码*/
                    if (detail != null && detail instanceof SmsUnlockCode) {
                        handleUnlockCode(code, (SmsUnlockCode) detail);
                    } else {
                        handleUnlockCode(code, null);
                    }
                    break;
                case VERTIFY_SMS_CODE:
                    // Closes the loading dialog before the error is shown, so the form can be
                    // submitted again.
                    resetSmsFragment();
                    handleVerifyError(code);
                    break;
                default:
                    // Any other API, such as AQUIRE_WEB_TICKET, falls back to the generic message
                    // for -1.
                    resetSmsFragment();
                    handleCommonErrorCode(-1);
                    break;
            }
        } catch (Exception e) {
            Log.error("TAG_LOGIN", "onError CallBack Error", e, true);
        }
    }

    /**
     * 登录失败，重置SmsFragment
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueEvent event) {
        // EventBus delivers this on the main thread; any ValueEvent is treated as a failed login,
        // closing the dialog and showing the generic -1 error.
        Logger.info("TAG_LOGIN", "PhoneSmsLoginFragment onEvent(RefreshFailedEvent)");
        resetSmsFragment();
        handleCommonErrorCode(-1);
    }

    /**
     * 登录失败：关闭加载框，表单可再次使用
     */
    private void resetSmsFragment() {
        dismissCommonDialog();
    }

    private void handleUnlockCode(int code, SmsUnlockCode smsUnlockCode) {
        // The dialog needs both code 411 and a non-null SmsUnlockCode; 411 without detail, like
        // every other code, goes to the generic handler.
        if (code == 411 && smsUnlockCode != null) {
            /** 收起软键盘 */
            SoftKeyboardListener.hideSoftKeyboard(getActivity());
            showMaxTimesDialog(smsUnlockCode.getUnlockCode(), smsUnlockCode.getNumber());
        } else {
            handleCommonErrorCode(code);
        }
    }

    private void handleVerifyError(int code) {
        // 413 goes to showErrorInfo, 412 to the reach-max-times toast, and any other code to the
        // generic handler.
        if (code == 413) {
            showErrorInfo(code);
        } else if (code == 412) {
            UITools.showToastByResId(AppContext.getInstance(),
                    R.string.login_sms_code_error_sms_error_reach_max_times, Toast.LENGTH_SHORT);
        } else {
            handleCommonErrorCode(code);
        }
    }

    /**短信提示不可用显示对话框*/
    private void showMaxTimesDialog(final String content, final String phone) {
        Activity activity = getActivity();
        // Returns when the fragment is detached, before any dialog is built.
        if (activity == null) {
            return;
        }

        // On confirm, the callback opens an SMS composer addressed to the number from
        // SmsUnlockCode with the unlock code as the message body.
        NiftyDialogBuilder dialog = DialogHelper.showDialogWithCallback(getActivity(),
                AppResHelper.getString(
                        R.string.login_sms_error_reach_max_times_dialog_content),
                new ResultCallback(){
                    @Override
                    public void onResult(boolean isConfirm) {
                        if (isConfirm) {
                            sendSms(phone, content);
                        }
                    }
                }).setPositiveButton(AppResHelper.getString(
                R.string.login_sms_error_reach_max_times_dialog_positive))
                  .setNegativeButton(AppResHelper.getString(
                          R.string.login_sms_error_reach_max_times_dialog_negative));
        // After building, the message view is overwritten with HTML-rendered text that has the
        // unlock code and number formatted into the same content string.
        dialog.getMessageView()
              .setText(Html.fromHtml(AppResHelper.getString(
                      R.string.login_sms_error_reach_max_times_dialog_content,
                      content, phone)));
        dialog.show();
    }

    /** 启用短信功能发短信*/
    private void sendSms(String phone, String content) {
        // ACTION_SENDTO with an smsto: URI opens an SMS composer prefilled through the sms_body
        // extra; if no app handles it, startActivity throws and a toast is shown instead.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        sendIntent.putExtra("sms_body", content);
        try {
            startActivity(sendIntent);
        } catch (Exception e) {
            ToastUtil.showToast(getContext(), getString(R.string.send_sms_failed), Toast.LENGTH_SHORT);
            Logger.error("PhoneSmsLoginFragment", e);
        }
    }

    /**
     * The Progress hooks are no-ops; the loading dialog is managed by showCommonDialog and
     * resetSmsFragment instead.
     */
    @Override
    public void onProgress() {
        //IGNORED
    }

    @Override
    public void onDone(boolean success) {
        //IGNORED
    }
}

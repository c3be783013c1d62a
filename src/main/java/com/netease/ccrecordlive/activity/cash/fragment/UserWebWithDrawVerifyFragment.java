/*
 * Runs the two-code check of a web withdrawal. When its view is created it asks the server to send
 * an SMS code, starts a 60-second resend countdown, and enables the confirm button only once the
 * required code boxes are filled. Confirm posts both codes to the commit URL, sending the web
 * page's cookies plus the cookies captured from the SMS response, then shows a success or error
 * dialog. The countdown, the captured cookies and the one dialog builder are state shared across
 * these callbacks. Results go back to the host through the InputCompleteListener:
 * onInputIncomplete to close, followed by onInputComplete on success.
 */
package com.netease.ccrecordlive.activity.cash.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.netease.cc.base.fragment.BaseFragment;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.cash.view.InputCompleteListener;
import com.netease.ccrecordlive.activity.cash.view.VerifyCodeView;
import com.netease.ccrecordlive.activity.living.helper.ChannelMessageUtils;
import com.netease.ccrecordlive.activity.living.model.chat.span.UrlImageSpanned;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;

import java.util.List;

import org.json.JSONObject;

public class UserWebWithDrawVerifyFragment extends BaseFragment {


    /**
     * Seconds left before the resend link appears. Each SMS request resets it to 60, and
     * countdownRunnable takes one off per tick.
     */
    private int countdownSeconds = 60;//默认为60秒
    public String phone;
    public String commitUrl;
    public String webUrl;

    /**
     * Set-Cookie values from the SMS response, joined with "; ". They are appended after the
     * WebView cookie when the codes are committed.
     */
    public String cookies;//等验证码成功后要伴随

    /**
     * Host callback, set only through newInstance. It may be null, and every use checks for that.
     */
    public InputCompleteListener withdrawCallback;

    public static final String TAG = "";

    @BindView(R.id.tv_hint_phone_verify)
    TextView mTvHintPhoneVerify;
    @BindView(R.id.tv_time_phone_verify_code)
    TextView mTvHintPhoneVerifyCode;
    @BindView(R.id.view_verify_phone)
    VerifyCodeView mVerifyPhoneCodeView;
    @BindView(R.id.view_verify_general_command_title)
    TextView mTvVerifyGeneralCommandViewTitle;
    @BindView(R.id.view_verify_general_command)
    VerifyCodeView mVerifyGeneralCommandView;
    @BindView(R.id.btn_confirm)
    TextView btnConfirm;
    @BindView(R.id.view_web_withdraw_verify)
    View viewVerify;
    /**
     * True when the general command boxes are hidden; the phone listener then needs only the SMS
     * code to enable confirm.
     */
    private boolean hideGeneralCommand;

    /**
     * The values are set as plain fields rather than as arguments, so the parent must pass them in
     * each time it builds this fragment.
     */
    public static UserWebWithDrawVerifyFragment newInstance(String phone, String commitUrl, String webUrl, InputCompleteListener callbackListener) {
        UserWebWithDrawVerifyFragment fragment = new UserWebWithDrawVerifyFragment();
        fragment.phone = phone;
        fragment.commitUrl = commitUrl;
        fragment.webUrl = webUrl;
        fragment.withdrawCallback = callbackListener;
        return fragment;
    }

    public Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_web_withdraw_verify_code, container, false);

        // Binding must come before setupViews, which reads the bound views and starts the SMS
        // request.
        unbinder = ButterKnife.bind(this, view);

        // login types 5 and 6 need no general command code
        hideGeneralCommand = (UserSettings.getLoginType() == 5
                || UserSettings.getLoginType() == 6);

        setupViews();
        return view;
    }


    @Override
    public void onNetworkStateChanged(int networkState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        // The binding's unbind throws IllegalStateException when called a second time. The catch
        // makes a repeated destroy harmless.
        try {
            unbinder.unbind();
        } catch (IllegalStateException e) {
            // bindings already cleared
        }
    }

    @Override
    public void onHandleMessage(Message msg) {

    }

    /**
     * Listeners and the hint text are set before requestSmsCode, which writes the countdown text
     * into the bound view.
     */
    protected void setupViews() {

        if (hideGeneralCommand) {
            mVerifyGeneralCommandView.setVisibility(View.GONE);
            mTvVerifyGeneralCommandViewTitle.setVisibility(View.GONE);
        }

        // Confirm starts disabled and only the completion listeners below enable it. Any box
        // becoming incomplete disables it again.
        btnConfirm.setEnabled(false);
        mVerifyPhoneCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                // Moves focus so the user can go straight on into the second code box.
                mVerifyGeneralCommandView.requestFocus();

                if (!hideGeneralCommand) {
                    btnConfirm.setEnabled(mVerifyGeneralCommandView.isComplete() && mVerifyPhoneCodeView.isComplete());
                } else {
                    btnConfirm.setEnabled(mVerifyPhoneCodeView.isComplete());
                }
            }

            @Override
            public void onInputIncomplete() {
                btnConfirm.setEnabled(false);
            }
        });
        mVerifyGeneralCommandView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                // Checks both boxes, since the phone code may have been edited after this box was
                // filled.
                btnConfirm.setEnabled(mVerifyGeneralCommandView.isComplete() && mVerifyPhoneCodeView.isComplete());
            }

            @Override
            public void onInputIncomplete() {
                btnConfirm.setEnabled(false);
            }
        });
        // The formatted phone number is placed into the hint saying the SMS code was sent.
        mTvHintPhoneVerify.setText(AppResHelper.getString(R.string.text_already_send_sms_authcode, StringUtils.formatPhone(phone)));

        requestSmsCode();
    }

    //验证码倒计时
    public Handler handler2 = new Handler(Looper.getMainLooper());
    /**
     * Each tick takes one off first, so starting from 60 the first tick shows 59. The 60th tick
     * reaches 0 and shows the resend link instead of posting again, which ends the chain.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds -= 1;
            // After unbind this field is null. Returning without posting again stops the countdown
            // for a destroyed view.
            if (mTvHintPhoneVerifyCode == null) {
                return;
            }

            if (countdownSeconds == 0) {
                mTvHintPhoneVerifyCode.setText(buildResendLink());
                // LinkMovementMethod is what lets the ClickableSpan in the resend link receive
                // taps.
                mTvHintPhoneVerifyCode.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                mTvHintPhoneVerifyCode.setText(AppResHelper.getString(R.string.text_verify_reacquire_after, countdownSeconds));
                handler2.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    /**
     * Restarts the countdown and asks the server to send a code, using the WebView cookies for
     * webUrl. setupViews calls it, and the resend link calls it again.
     */
    private void requestSmsCode() {
        countdownSeconds = 60;
        mTvHintPhoneVerifyCode.setText(AppResHelper.getString(R.string.text_verify_reacquire_after, countdownSeconds));
        // Removing any pending tick before posting keeps a single chain running. Otherwise a
        // resend during a countdown would take off two seconds per second.
        handler2.removeCallbacks(countdownRunnable);
        handler2.postDelayed(countdownRunnable, 1000);

        HttpRequestUtil.requestWithCookie(CookieManager.getInstance().getCookie(webUrl), new BaseHttpCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject result, int code) {
                // keep the cookies set by this request for the commit request
                List<String> cookies = response.headers("Set-Cookie");
                // Example: headers "a=1" and "b=2" become "a=1; b=2"; with no headers nothing is
                // appended.
                StringBuilder sb = new StringBuilder("");
                int j = 0;
                for (String cookie : cookies) {
                    if (j > 0) {
                        sb.append("; ");
                    }
                    sb.append(cookie);
                    j++;
                }
                UserWebWithDrawVerifyFragment.this.cookies = sb.toString();

                String error_code = result.optString("code");
                // Only the two limit codes change the UI. Every other code, including the
                // already-sent one, leaves the running countdown alone.
                switch (error_code) {
                    case "AUTH_CODE_AlREADY_SEND":
                        break;
                    case "AUTH_CODE_PHONE_LIMIT":
                    case "AUTH_CODE_IP_LIMIT":
                        String limitText = AppResHelper.getString(R.string.text_verify_is_upper_litmit);
                        mTvHintPhoneVerifyCode.setText(Html.fromHtml(limitText));
                        // Stopping the countdown keeps the limit text in place, so the resend link
                        // never appears after this request.
                        handler2.removeCallbacks(countdownRunnable);
                        break;
                    case "":
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onError(Exception error, int errorCode) {
                // Errors are only logged. The countdown keeps running and the resend link still
                // appears at zero.
                Log.e(TAG, "sendSmsAuthCode error : " + error, true);
            }
        });

    }

    /**
     * Sends the SMS code and the general command code to commitUrl. The cookie value is the
     * WebView's current cookie for webUrl followed by the cookies captured in requestSmsCode,
     * which are only present once the SMS request has answered.
     */
    private void commitVerifyCode() {
        String code = mVerifyPhoneCodeView.getEditContent();
        String googleCode = mVerifyGeneralCommandView.getEditContent();
        String cookie = CookieManager.getInstance().getCookie(webUrl);
        HttpRequestUtil.requestRechargeOrder(commitUrl, code, googleCode, cookie + "; " + cookies,
                new BaseHttpCallback<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, int code) {
                        // The common dialog shown by onClick is dismissed on every response and on
                        // error, before any result dialog or toast.
                        dismissCommonDialog();

                        // The code field picks the outcome: a success dialog; a toast plus a
                        // cleared, refocused SMS box for an expired or wrong code; otherwise an
                        // error dialog showing the reason field.
                        String error_code = response.optString("code");
                        if (error_code.equals("")) {
                            showCommitSuccessDialog();
                        } else if (error_code.equals("AUTH_CODE_EXPIRE")) {
                            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.text_verify_sms_code_expire), Toast.LENGTH_SHORT);
                            // Null checks guard against the response arriving after the views were
                            // unbound.
                            if (mVerifyPhoneCodeView != null) {
                                mVerifyPhoneCodeView.clearInput();
                                mVerifyPhoneCodeView.requestFocus();
                            }
                        } else if (error_code.equals("AUTH_CODE_ERROR")) {
                            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.text_verify_sms_code_error), Toast.LENGTH_SHORT);
                            if (mVerifyPhoneCodeView != null) {
                                mVerifyPhoneCodeView.clearInput();
                                mVerifyPhoneCodeView.requestFocus();
                            }
                        } else if (error_code.equals("")) {
                            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.text_verify_otp_error), Toast.LENGTH_SHORT);
                            if (mVerifyGeneralCommandView != null) {
                                mVerifyGeneralCommandView.clearInput();
                                mVerifyGeneralCommandView.requestFocus();
                            }
                        } else {
                            String errorMsg = response.optString("reason");
                            showErrorDialog(errorMsg);
                        }
                    }

                    @Override
                    public void onError(Exception error, int errorCode) {
                        Log.e(TAG, "commitVerifyCode error : " + error, true);
                        UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.wallet_bind_alipay_error_code1_tip), Toast.LENGTH_SHORT);
                        dismissCommonDialog();
                    }
                });
    }


    /**
     * Builds the tip text with the part from the marker phrase to the end made clickable. Tapping
     * it calls requestSmsCode, which restarts the countdown and overwrites this link with
     * countdown text.
     */
    private UrlImageSpanned buildResendLink() {
        String tipText = AppResHelper.getString(R.string.text_verify_unreceive_verification_code);
        int start = tipText.indexOf("点击再次发送");
        UrlImageSpanned textSpanned = new UrlImageSpanned(tipText);
        textSpanned.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                requestSmsCode();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/cash/fragment/UserWebWithDrawVerifyFragment",
                        "onClick", "294", widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline; applyColorSpan styles the same range instead.
                ds.setUnderlineText(false);
            }
        }, start, tipText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return ChannelMessageUtils
                .applyColorSpan(textSpanned, start, tipText.length(), "");
    }


    /**
     * The single dialog builder shared by the result dialogs and both click listeners.
     */
    private NiftyDialogBuilder dialog;

    /**
     * Dismisses any existing dialog before creating a fresh builder, so only one result dialog is
     * held at a time.
     */
    private void showLoadingDialog() {
        if (dialog != null) dismissLoadingDialog();
        dialog = new NiftyDialogBuilder(getActivity());
    }

    private void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Tapping the dialog's button runs successClickListener.
     */
    public void showCommitSuccessDialog() {
        showLoadingDialog();
        showVerifyDialog(getActivity(), dialog, R.string.text_verify_title_commit_success,
                AppResHelper.getString(R.string.text_verify_message_commit_success),
                R.string.text_verify_know, successClickListener);
    }


    public void showErrorDialog(String msg) {
        showLoadingDialog();
        showVerifyDialog(getActivity(), dialog, 0, msg,
                R.string.text_verify_know, dismissClickListener);
    }


    /**
     * Closes the error dialog and asks the host to close; the host's onInputIncomplete dismisses
     * the container.
     */
    public View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (withdrawCallback != null) {
                //dismiss all fragment of dialog
                withdrawCallback.onInputIncomplete();
            }
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/cash/fragment/UserWebWithDrawVerifyFragment", "onClick",
                    "325", v);
        }
    };


    public View.OnClickListener successClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The order matters to the host: onInputIncomplete closes the container first, then
            // onInputComplete reports success to the caller.
            if (withdrawCallback != null) {
                withdrawCallback.onInputIncomplete();
                withdrawCallback.onInputComplete();
            }
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/cash/fragment/UserWebWithDrawVerifyFragment", "onClick",
                    "337", v);
        }
    };


    /**
     * Fills the verify layout and shows it through the given builder. A title of 0 means no title,
     * so the title view is hidden and the message uses a different text color.
     */
    public void showVerifyDialog(Context context, NiftyDialogBuilder dialog,
                                 int title, String msg, int btn, View.OnClickListener listener) {
        Resources resources = context.getResources();
        String btnStr = resources.getString(btn);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_for_verify, null);

        TextView titleTv = (TextView) view.findViewById(R.id.text_dialog_title);
        TextView msgTv = (TextView) view.findViewById(R.id.text_dialog_messages);
        msgTv.setText(msg);
        if (title > 0) {
            titleTv.setText(resources.getString(title));
            msgTv.setTextColor(AppResHelper.getColor(R.color.color_666666));
        } else {
            titleTv.setVisibility(View.GONE);
            msgTv.setTextColor(AppResHelper.getColor(R.color.color_333333));
        }

        UITools.showViewDialog(dialog, view, btnStr, listener, false);
    }

    /**
     * Confirm shows the common dialog before committing, so the commit callbacks have a dialog to
     * dismiss.
     */
    @OnClick({R.id.btn_confirm, R.id.btn_close})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                showCommonDialog();
                commitVerifyCode();
                break;
            // Close asks the host to dismiss; falling through to default adds nothing more.
            case R.id.btn_close:
                if (withdrawCallback != null) {
                    withdrawCallback.onInputIncomplete();
                }
            default:
                break;
        }
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/cash/fragment/UserWebWithDrawVerifyFragment", "onClick", "389",
                view);
    }
}

/*
 * Runs phone-number-and-password login. It prefills saved credentials, validates the input, sends
 * the login request through the login SDK with itself as callback, and on SDK success stores the
 * credentials and moves on to server login. Views come from ButterKnife in onCreateView, and
 * initViews runs right after because it reads those fields. handleLogin calls savePhoneNum before
 * reading PhoneLoginActivity.loginAccount. SDK errors and ValueEvent both close the progress
 * dialog and route into the base class's error display.
 */
package com.netease.ccrecordlive.activity.login.fragment;

import android.os.Bundle;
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
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.PhoneLoginActivity;
import com.netease.ccrecordlive.activity.login.credential.CredentialStore;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.callback.ErrorMessageHelper;
import com.netease.ccrecordlive.controller.login.event.ValueEvent;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.nis.captcha.CaptchaConfiguration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Mobile phone login through password
 */
public class PhonePasswordLoginFragment extends BasePhoneLoginFragment implements URSAPICallback {

    /**
     * Created by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * Set and cleared by the generated binding class.
     */
    @BindView(R.id.input_password)
    public CustomLoginInputView mEtPassword;


    @BindView(R.id.txt_login)
    public TextView loginTv;

    @Override
    protected void initViews() {
        // Base setup runs before the listeners below are attached to the bound fields.
        super.initViews();

        mEtPhoneNum.setDropDownVerticalOffset((int) AppResHelper.getDimension(R.dimen.dip_7));
        mEtPassword.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action triggers login; other actions return false and are left
                // to the system.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleLogin();
                    return true;
                }
                return false;
            }
        });


        // 如果上次是密码登录，填充保存的账号号码和密码
        // If the saved login type is password login, fill in the saved phone number and password.
        if (UserSettings.getLoginType() == 6) {
            // Loads the stored values into CredentialStore's static fields, which are read just
            // below; the selection moves the cursor after the prefilled number.
            CredentialStore.loadCredentials();
            mEtPhoneNum.setText(CredentialStore.username);
            mEtPhoneNum.setSelection(mEtPhoneNum.getText().length());
            mEtPassword.setText(CredentialStore.password);

            // Syncs the prefilled number the same way handleLogin does before a request.
            savePhoneNum();
        }
        // 如果帐号框为空，弹出键盘
        // If the account field is empty, a keyboard will pop up
        boolean isPhonePasswordNotExisted = CredentialStore.username == null;
        boolean isPhoneNumEmpty = StringUtils.isEmpty(mEtPhoneNum.getText());
        if (isPhonePasswordNotExisted || isPhoneNumEmpty) {
            MainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 弹出键盘
                    // Pop up keyboard
                    SoftKeyboardListener.showSoftKeyboard(getActivity());
                }
            }, 200);
        }
        // Both inputs report content changes back to this fragment.
        mEtPhoneNum.setCustomInputContentChangeListener(this);
        mEtPassword.setCustomInputContentChangeListener(this);
        // Clearing the phone number also clears the password, so a stale password is not left
        // paired with a new number.
        mEtPhoneNum.setDeleteInputListener(new CustomLoginInputView.DeleteInputListener() {
            @Override
            public void onInputCleared() {
                mEtPassword.setText("");
            }
        });
        loginTv.setBackgroundResource(R.drawable.selector_new_version_login_btn);
        // Sets the button's initial state from the prefilled fields.
        updateLoginButtonState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_password_login, null);
        unbinder = ButterKnife.bind(this, view);
        // initViews must follow bind because it uses the bound views.
        initViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                // Binding has been destroyed.
            }
        }
    }

    @OnClick({R.id.txt_login, R.id.txt_forget_password, R.id.txt_sms_code_login})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.txt_login:
                handleLogin();
                break;
            case R.id.txt_forget_password:
                Logger.error("TAG_LOGIN","点击忘记密码");
                // Opens the password recovery page in the in-app browser with an empty title.
                BaseBrowserActivity.startWithAutoScale(getActivity(), "", ServerUrls.offlinePasswordFindUrl, true);
                break;
            case R.id.txt_sms_code_login:
                onNeedSmsLogin();
                break;
        }
    }

    /**
     * Switch to SMS login mode
     */
    @Override
    protected void onNeedSmsLogin() {
        // Clears the error display before switching so it does not carry over.
        resetErrorState();
        switchFragmentByLoginType(2);
    }

    /**
     * Handle mobile phone login
     */
    private void handleLogin() {
        // Checks run in order: agreement, then phone number, then password. Each failure shows a
        // toast and returns before any dialog or request.
        if (!isAgreementChecked()) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.login_user_agreement_warning, Toast.LENGTH_SHORT);
            return;
        }

        savePhoneNum();

        if (StringUtils.isEmpty(PhoneLoginActivity.loginAccount)) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.login_sms_input_phone_number, Toast.LENGTH_SHORT);
            return;
        }

        // mEtPassword is null once the view has been unbound.
        if (mEtPassword == null || StringUtils.isEmpty(mEtPassword.getText())) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.login_input_password_toast, Toast.LENGTH_SHORT);
            return;
        }

        SoftKeyboardListener.hideSoftKeyboard(getActivity());

        // The dialog is dismissed on the error paths in onError and onEvent.
        showCommonDialog();

        URSCaptchaConfiguration captchaConfiguration = URSCaptchaConfiguration.createCaptchaConfigurationBuilder(new CaptchaConfiguration.Builder(), AppContext.getInstance());

        LoginOptions loginOptions = new LoginOptions(LoginOptions.AccountType.MOBILE);
        // Sends the number with its country code; the SDK replies to onSuccess or onError because
        // this fragment is the callback.
        URSdk.customize("cc", this)
                .setProgress(null)
                .build()
                .requestURSLogin(getPhoneNumWithCtCode(), mEtPassword.getText(), loginOptions, captchaConfiguration);
        // Uses the same login type value 6 as the saved-type check and startLoginServer.
        ReportUtils.reportLoginBegin(6);
        Logger.error("TAG_LOGIN","手动点击登录handleLogin-->手机号:"+getPhoneNumWithCtCode()+" loginOptions:"+loginOptions);
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object response, Object extra) {
        // The catch keeps a failure while saving credentials or starting server login down to a
        // log entry.
        try {
            Logger.error("TAG_LOGIN","点击登录onSuccess-->"+String.format("PhonePasswordLoginFragment onSuccess ursapi = %s response = %s", ursapi, response == null ? "null" : response.toString()));
            // Only MOBILE_LOGIN results save credentials and continue; other APIs are ignored
            // here.
            if (ursapi == URSAPI.MOBILE_LOGIN) {
                CredentialStore.save(PhoneLoginActivity.loginAccount, mEtPassword.getText());


                startLoginServer(6);
            }
        } catch (Exception e) {
            Log.error("TAG_LOGIN", "onSuccess", e, true);
        }

    }

    @Override
    public void onError(URSAPI ursapi, int errorType, int errorCode, String errorDescription, Object extra, Object object) {
        Logger.error("TAG_LOGIN","点击登录onError-->"+String.format("PhonePasswordLoginFragment onError api = %s errorType = %s code = %s errorDescription =%s", ursapi, errorType, errorCode, extra));
        // Every error is reported, but only mobile login or SDK init errors reach the dialog and
        // error display.
        ReportUtils.reportLoginFailed(PhoneLoginActivity.loginAccount, errorCode, errorType + "_" + ErrorMessageHelper.toMessage(extra), 6, "urs_sdk");
        if (ursapi == URSAPI.MOBILE_LOGIN || ursapi == URSAPI.SDK_INIT) {
            dismissCommonDialog();

            handleLoginError(errorCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueEvent event) {
        Logger.error("TAG_LOGIN","onEvent-->RefreshFailedEvent");
        dismissCommonDialog();
        // Passes -1 as the code to the common error handling.
        handleCommonErrorCode(-1);
    }

    private void handleLoginError(int code) {
        // Code 413 is shown as display code 4131, 420 passes through unchanged, and all other
        // codes go to the common handler.
        if (code == 413) {
            showErrorInfo(4131);
        } else if (code == 420) {
            showErrorInfo(420);
        } else {
            handleCommonErrorCode(code);
        }
    }
}

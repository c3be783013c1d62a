/*
 * Lets a user sign in with a mail or phone account. It prefills saved credentials, suggests full
 * mail addresses from a fixed domain list as the user types, and checks the input before calling
 * the URS SDK. A successful SDK login stores the credentials, sets the account with login type 7
 * and calls LoginManager.loginUniversal. The outcome comes back as a LoginEvent on the main
 * thread: a logged-in state sets result 1001 and finishes, while a failure shows a toast. The
 * event subscription lasts from onCreate to onDestroy.
 */
package com.netease.ccrecordlive.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.cc.base.activity.BaseBrowserActivity;
import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.cui.dialog.AlertDialog2;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.HashUtils;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.SimpleTextWatcher;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.credential.CredentialStore;
import com.netease.ccrecordlive.activity.login.mail.MailListAdapter;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.ErrorCodeMessages;
import com.netease.ccrecordlive.config.LoginSession;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.login.callback.ErrorMessageHelper;
import com.netease.ccrecordlive.controller.login.event.LoginEvent;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.URSErrorInfo;
import com.netease.nis.captcha.CaptchaConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MailLoginActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    @BindView(value = R.id.input_username)
    CustomLoginInputView mInputUsername;

    @BindView(value = R.id.input_password)
    CustomLoginInputView mInputPassword;

    @BindView(value = R.id.listView_mail)
    ListView mListViewMail;

    @BindView(R.id.text_topother)
    TextView mTxtRegister;

    /**
     * Lets the debug-mode branch in the URS error callback run only once per activity instance;
     * after that, errors take the normal failure path.
     */
    private AtomicBoolean ursFallbackUsed = new AtomicBoolean(false);

    private MailListAdapter mailAdapter;

    /**
     * While true, the next non-empty username change keeps a hidden suggestion list hidden; every
     * such change resets it to false.
     */
    private boolean suppressDropdown = false;

    /**
     * Replaced on each username change and handed to the adapter, so onItemClick can index into it
     * by the clicked list position.
     */
    private List<String> mailSuggestions = new ArrayList<>();

    private final String mailDomains[] = {"@163.com", "@qq.com", "@126.com", "@yeah.net", "@sina.com", "@vip.qq.com", "@139.com", "@gmail.com"};

    public static Intent createIntent(Context context) {

        return new Intent(context, MailLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_login);
        EventBusHelper.register(this);
        ButterKnife.bind(this);

        initViews();
    }

    /**
     * Posting with a 100 ms delay runs the focus and keyboard request after onCreate has returned
     * rather than inside it.
     */
    private void focusUsernameWithKeyboard() {
        // 聚焦，弹出键盘
        MainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputUsername.requestFocus();
                SoftKeyboardListener.showSoftKeyboard(mInputUsername.getEditText());
            }
        }, 100);
    }

    @Override
    protected void onStop() {
        SoftKeyboardListener.hideSoftKeyboard(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onBackPressed() {
        SoftKeyboardListener.hideSoftKeyboard(this);
        // Back first closes an open suggestion list and only leaves the screen when the list is
        // already hidden.
        if (mListViewMail.getVisibility() == View.VISIBLE) {
            mListViewMail.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press is consumed here by returning true, so the superclass key handling
        // never sees it; other keys fall through to super, and both paths log the key event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mListViewMail.getVisibility() == View.VISIBLE) {
                    mListViewMail.setVisibility(View.GONE);
                } else {
                    dismissAndFinish();
                }
                BehaviorLog.logKeyEvent("com/netease/ccrecordlive/activity/login/MailLoginActivity", keyCode, event);
                return true;
            }
        }
        boolean ret = super.onKeyDown(keyCode, event);
        BehaviorLog.logKeyEvent("com/netease/ccrecordlive/activity/login/MailLoginActivity", keyCode, event);
        return ret;
    }

    @Override
    protected void onBackClicked() {
        SoftKeyboardListener.hideSoftKeyboard(this);
    }

    private void initViews() {
        setTitleBar(AppResHelper.getString(R.string.login_netease_mail));
        mTxtRegister.setText(AppResHelper.getString(R.string.login_mail_register));
        mTxtRegister.setVisibility(View.VISIBLE);
        // Credentials are prefilled only when the stored login type is 0 or 7; 7 is the type this
        // screen sets after a successful login.
        if (UserSettings.getLoginType() == 0 || UserSettings.getLoginType() == 7) {
            CredentialStore.loadCredentials();
            mInputUsername.setText(CredentialStore.username);
            mInputUsername.setSelection(mInputUsername.getText().length());
            mInputPassword.setText(CredentialStore.password);
        }
        // Also checks the field text, so an empty saved name, or a login type that skipped
        // prefilling, still focuses the username and opens the keyboard.
        if (CredentialStore.username == null || StringUtils.isEmpty(mInputUsername.getText())) {
            focusUsernameWithKeyboard();
        }
        mInputUsername.getEditText().addTextChangedListener(usernameWatcher);
        mListViewMail.setOnItemClickListener(this);

        mailAdapter = new MailListAdapter(this, mailSuggestions);
        mListViewMail.setAdapter(mailAdapter);

        // Clearing the username also wipes the password, so the saved password is not left behind
        // after the account name is removed.
        mInputUsername.setDeleteInputListener(new CustomLoginInputView.DeleteInputListener() {
            @Override
            public void onInputCleared() {
                mInputPassword.setText("");
            }
        });
        mInputUsername.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Next on the username keyboard hides the list and moves to the password field;
                // Done on the password field submits the login.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mListViewMail.setVisibility(View.GONE);
                    mInputPassword.requestFocus();
                    return true;
                }
                return false;
            }
        });
        mInputPassword.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    private TextWatcher usernameWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text hides the list. Any other text shows the list unless suppressed, then
            // refills it from the lowercased text.
            if (StringUtils.isEmpty(s.toString())) {
                mListViewMail.setVisibility(View.GONE);
            } else {
                if (mListViewMail.getVisibility() != View.VISIBLE && !suppressDropdown) {
                    mListViewMail.setVisibility(View.VISIBLE);
                }
                suppressDropdown = false;

                String prefix = s.toString().toLowerCase();
                // Suggestions are built from the lowercased text, so picking any entry writes a
                // lowercase address into the field.
                mailSuggestions = buildSuggestions(prefix);

                if (mailSuggestions.size() > 0) {
                    mailAdapter.setMails(mailSuggestions);
                    mailAdapter.notifyDataSetChanged();
                } else {
                    mListViewMail.setVisibility(View.GONE);
                }
            }
        }
    };

    private List<String> buildSuggestions(String prefix) {
        List<String> result = new ArrayList<>();
        if (prefix.contains("@") && !prefix.endsWith("@")) {
            // 字符 @
            int atIndex = prefix.indexOf("@");
            // @后的字符串
            if (atIndex + 1 < prefix.length()) {
                String domainPrefix = "@" + prefix.substring(atIndex + 1);
                // 筛选域名
                for (String domain: mailDomains) {
                    if (domain.startsWith(domainPrefix)) {
                        result.add(prefix.substring(0, atIndex) + domain);
                    }
                }
            }
        } else {
            // 去掉@
            if (prefix.endsWith("@")) {
                // Cuts at the first "@", so "a@b@" becomes "a", not "a@b".
                prefix = prefix.subSequence(0, prefix.indexOf("@")).toString();
            }
            // 不包含 @
            for (String domain: mailDomains) {
                result.add(prefix + domain);
            }
        }
        // The typed text goes first, so position 0 keeps what was entered, lowercased and without
        // a trailing "@".
        result.add(0, prefix);
        return result;
    }

    private void dismissAndFinish() {
        SoftKeyboardListener.hideSoftKeyboard(this);
        finish();
    }

    @OnClick({R.id.text_topother, R.id.txt_forget_password, R.id.txt_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                dismissAndFinish();
                break;
            // Register and forgot-password open fixed web pages in the in-app browser, each with
            // its own title resource.
            case R.id.text_topother:
                BaseBrowserActivity.startWithTitleResId(this, R.string.title_register,
                        "https://signup.example/m/regInitialized?pd=cc&pkid=YOUR_PKID&pkht=h5.app.example");
                break;
            case R.id.txt_forget_password:
                BaseBrowserActivity.startWithTitleResId(this, R.string.title_find_password,
                        "http://account.example/reg/reg_mob2_retake_pw.jsp");
                break;
            case R.id.txt_submit:
                attemptLogin();
                break;
        }
        // Each click handled here is logged after its action, whichever case ran.
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/MailLoginActivity", "onClick", "263", view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumes reach this method. An up event closes a visible
        // suggestion list, and any down event hides the keyboard and is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mListViewMail.isShown()) {
                mListViewMail.setVisibility(View.GONE);
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SoftKeyboardListener.hideSoftKeyboard(this); // 隐藏软键盘
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 输入框赋值
        mInputUsername.setText(mailSuggestions.get(position));
        // The chosen entry was written from mailSuggestions at the clicked position. Setting the
        // text fires the watcher again, which rebuilds the list for the new text before this step
        // hides it.
        if (mListViewMail.getVisibility() == View.VISIBLE) {
            mListViewMail.setVisibility(View.GONE);
        }
        // 焦点切换到passwordEdittext
        mInputPassword.requestFocus();
    }

    private void attemptLogin() {

        // The checks run in order: network, then non-empty fields, then account format. Each
        // failed check shows a toast and stops before the loading dialog appears.
        if (!NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            Toast.makeText(this, R.string.tip_networkdisenable, Toast.LENGTH_SHORT).show();
            return;
        }

        final String accountName = mInputUsername.getEditText().getEditableText().toString();
        final String password = mInputPassword.getEditText().getEditableText().toString();
        if (StringUtils.isEmpty(accountName) || StringUtils.isEmpty(password)) {
            showToast(AppResHelper.getString(R.string.tip_inputemptyinfo));
            return;
        }

        // Only an account that passes the mail-address or phone-number check is sent; anything
        // else gets the account-error toast.
        if (StringUtils.isEmailAddress(accountName) || StringUtils.isPhoneNumber(accountName)) {
            ReportUtils.reportLoginBegin(0);
            SoftKeyboardListener.hideSoftKeyboard(this);
            showLoadingDialog(AppResHelper.getString(R.string.tip_loginprogress));
            // The loading dialog stays open until onEvent calls dismissCommonDialog.
            loginWithUrs(accountName, password);

            return;
        }
        showToast(AppResHelper.getString(R.string.toast_account_error));
    }

    private void loginWithUrs(final String username, final String password) {
        Logger.info("MailLoginActivity", "get 'ursToken' from urs.");
        URSCaptchaConfiguration ursCaptchaConfiguration = URSCaptchaConfiguration.createCaptchaConfigurationBuilder(
                new CaptchaConfiguration.Builder(), AppContext.getInstance());
        LoginOptions options = new LoginOptions(LoginOptions.AccountType.EMAIL);
        // The SDK receives HashUtils.md5 of the password, and this option marks it as already
        // hashed; the stored credential stays the plain text that was entered.
        options.setAlreadyMD5Password();
        URSAPICallback ursapiCallback = new URSAPICallback() {
            @Override
            public void onSuccess(URSAPI api, Object t, Object extra) {
                // Acts only on LOGIN successes; any other SDK call that reports success through
                // this callback is ignored.
                if (api == URSAPI.LOGIN) {
                    Logger.info("MailLoginActivity", "Mail login Urs onSuccess callback");
                    CredentialStore.save(username, password);
                    // Sets login type 7 with the token held by LoginSession; loginUniversal then
                    // completes the login in the app, and this screen receives the result in
                    // onEvent.
                    AppContext.getInstance().setAccount(7, username, LoginSession.getToken());
                    LoginManager.getInstance().loginUniversal();
                }
            }

            @Override
            public void onError(URSAPI api, int i, int errorCode, String s, Object des, Object extra) {
                if (api == URSAPI.LOGIN || api == URSAPI.SDK_INIT) {
                    Logger.error("MailLoginActivity", "Urs error callback. code:%s, msg:%s, des:%s", errorCode, s, des);
                    // In debug mode, the first LOGIN or SDK_INIT error is treated like a success
                    // with a random UUID token and returns without posting a failure; any later
                    // error takes the normal path.
                    if (ServerUrls.debugMode && !ursFallbackUsed.get()) {
                        CredentialStore.save(username, password);
                        AppContext.getInstance().setAccount(7, username, UUID.randomUUID().toString());
                        LoginManager.getInstance().loginUniversal();
                        ursFallbackUsed.set(true);
                        return;
                    } else if (des instanceof URSErrorInfo) {
                        URSErrorInfo ursErrorInfo = (URSErrorInfo) des;
                        final String buttonUrl = ursErrorInfo.getUrl();
                        final String actionNot = ursErrorInfo.getBtn();
                        final String showErrorMsg = ursErrorInfo.getCnMsg();
                        Logger.error("MailLoginActivity", "show error dialog %s %s", showErrorMsg, buttonUrl);

                        final Activity activity = AppContext.getInstance().currentActivity;
                        // The dialog needs a current activity and a non-empty URL and message.
                        // Without them no dialog appears, but the failure is still posted and
                        // reported below.
                        if (activity != null && StringUtils.isNotEmpty(buttonUrl) && StringUtils.isNotEmpty(showErrorMsg)) {
                            new AlertDialog2.Builder(activity)
                                    .setTitle((CharSequence) null)
                                    .setMessage(showErrorMsg)
                                    .setDefaultPositiveColor()
                                    .setPositiveText(actionNot)
                                    .setPositiveClickHandler((dialog, button) -> {
                                        // The positive button opens the error's URL in
                                        // BannerActivity, starting from the activity the dialog
                                        // was shown on.
                                        Logger.info("MailLoginActivity", "error dialog click ok");
                                        dialog.dismiss();
                                        BannerActivity.startBanner(activity, buttonUrl);
                                        return true;
                                    })
                                    .setNegativeText(AppResHelper.getString(R.string.login_fail_ignore))
                                    .setOnNegativeClickListener((dialog, button) -> {
                                        dialog.dismiss();
                                    })
                                    .setCancelable(true)
                                    .setCanceledOnTouchOutside(true)
                                    .create()
                                    .show();
                        }
                    }
                    // Posted for every LOGIN or SDK_INIT error outside the debug branch, so
                    // onEvent closes the loading dialog.
                    LoginEvent.post(LoginEvent.Type.LOGIN_FAILURE, errorCode);
                    ReportUtils.reportLoginFailed(username, errorCode, i + "_" + ErrorMessageHelper.toMessage(des), 7, "urs_sdk");
                }
            }
        };

        // Results arrive only through ursapiCallback above; the SDK gets the hashed password
        // together with the captcha configuration.
        URSdk.customize("cc", ursapiCallback)
                .setProgress(null)
                .build()
                .requestURSLogin(username, HashUtils.md5(password), options, ursCaptchaConfiguration);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Dismissed before the null check, so any LoginEvent closes the loading dialog, even one
        // that is ignored below.
        dismissCommonDialog();
        if (event == null) {
            return;
        }

        // Logout events leave the screen unchanged.
        if (event.isLogoutKicked() || event.isLogoutNormal()) {
            return;
        }

        // Result 1001 is what LoginActivity.onActivityResult checks, together with request code
        // 101, before it runs handleLoginSuccess.
        if (LoginManager.getInstance().isLoggedIn()) {
            // 登录成功
            setResult(1001);
            finish();
        } else {
            final int code = event.code;
            // A LOGIN_FAILURE event shows the network tip. Other types look up a server message by
            // the code as text, and when none exists they fall back to the generic failure text
            // with the code in parentheses. For code 8002, no toast is shown.
            String msg = event.isLoginFailure()
                    ? AppResHelper.getString(R.string.tip_networkdisenable)
                    : ErrorCodeMessages.getServerCodeMessage("" + code);

            if (code == 8002) {
                return;
            }

            showToast(StringUtils.isEmpty(msg)
                    ? AppResHelper.getString(R.string.login_fail_tip, "错误码(" + code + ")")
                    : msg);
        }
    }

    private void showToast(final String message) {
        // Posting to the main thread with the application context lets callers on any thread use
        // this method.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected boolean interceptLoginPrompt() {
        return true;
    }
}

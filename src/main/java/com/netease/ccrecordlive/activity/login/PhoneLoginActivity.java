/*
 * Hosts the phone-number login screen, switching between a password form and an SMS-code form
 * inside one fragment container and reacting to login results from the event bus. onCreate
 * registers for events, binds views, then shows the password form when the stored login type is 6
 * and the SMS form otherwise. switchFragmentByLoginType keeps one form visible by hiding the
 * current fragment and showing or adding the other, then refreshes that form's state. onEvent
 * either finishes with result 1001 on success, hands off to the SMS fragment while a password is
 * being set, or shows an error toast. Static fields let other code read or steer this screen's
 * state.
 */
package com.netease.ccrecordlive.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.cc.base.activity.BaseBrowserActivity;
import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.fragment.BasePhoneLoginFragment;
import com.netease.ccrecordlive.activity.login.fragment.PhonePasswordLoginFragment;
import com.netease.ccrecordlive.activity.login.fragment.PhoneSmsLoginFragment;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.ErrorCodeMessages;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.login.event.LoginEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机号登录页面
 *
 */

public class PhoneLoginActivity extends BaseFragmentActivity {

    /**
     * The form now shown. It is null until the first switch and is used to skip redundant switches
     * and as the target for error display and dialog dismissal.
     */
    private BasePhoneLoginFragment currentFragment;

    @BindView(R.id.text_topother)
    TextView mTxtGotoSecurityCenter;

    public static String loginAccount;
    /**
     * Cleared in onCreate and after a successful login, so it only affects the login event that
     * follows it being set.
     */
    public static boolean isSettingPassword;
    /**
     * Cleared in onDestroy.
     */
    public static boolean activityAlive;
    /**
     * When set, the next onResume closes the screen with result 1001.
     */
    public boolean pendingFinish;

    /**
     * Builds a plain explicit intent with no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        return intent;
    }

    @Override
    protected boolean interceptLoginPrompt() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // Paired with the unregister in onDestroy, so login events stop arriving once the activity
        // is destroyed.
        EventBusHelper.register(this);
        // Binding must come before setupViews, which dereferences mTxtGotoSecurityCenter.
        ButterKnife.bind(this);
        setupViews();
        // Type 6 picks the password form (1). Every other stored type falls back to the SMS form
        // (2).
        if (UserSettings.getLoginType() == 6) {
            Logger.info("TAG_LOGIN", "switchFragmentByLoginType-->LOGIN_TYPE_PASSWORD");
            switchFragmentByLoginType(1);//手机号密码登录
        } else {
            Logger.info("TAG_LOGIN", "switchFragmentByLoginType-->LOGIN_TYPE_SMS");
            switchFragmentByLoginType(2);//默认短信登录
        }
        // Cleared on each creation, so a stale flag cannot turn a normal login into the
        // set-password path.
        isSettingPassword = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        SoftKeyboardListener.hideSoftKeyboard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before finishing, so the finish runs only once.
        if (pendingFinish){
            pendingFinish = false;
            setResult(1001);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityAlive = false;
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onBackClicked() {
        // The base implementation is not called; this override only hides the soft keyboard.
        SoftKeyboardListener.hideSoftKeyboard(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-downs that no child view consumed reach the activity, so tapping empty space
        // dismisses the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SoftKeyboardListener.hideSoftKeyboard(this);
        }
        return super.onTouchEvent(event);
    }

    private void setupViews() {
        setTitleBar(AppResHelper.getString(R.string.login_phone_login_title));
        // Shown and relabelled as the security-center entry; its click is handled in onViewClick.
        mTxtGotoSecurityCenter.setVisibility(View.VISIBLE);
        mTxtGotoSecurityCenter.setText(AppResHelper.getString(R.string.login_phone_security_center));
    }

    @OnClick({R.id.text_topother})
    public void onViewClick(View v) {
        if (v.getId() == R.id.text_topother) {
            // The keyboard is closed before the browser activity starts.
            SoftKeyboardListener.hideSoftKeyboard(this);
            BaseBrowserActivity.startBrowser(this, "", "https://account.example/ydaq/welcome",true,true);
        }
    }

    /**
     * loginType 1 shows the password form and any other value shows the SMS form; asking for the
     * form already shown returns at once. Fragments are looked up by their simple class name tag,
     * so an instance the fragment manager already holds (for example after recreation) is reused
     * rather than duplicated. The chosen form's agreement state, phone number, country code and
     * button state are refreshed before commit.
     */
    public void switchFragmentByLoginType(int loginType) {
        Fragment phoneLoginFragment = null;
        if (loginType == 1) {
            if (currentFragment != null && currentFragment instanceof PhonePasswordLoginFragment) {
                return;
            }
            phoneLoginFragment = getSupportFragmentManager().findFragmentByTag(PhonePasswordLoginFragment.class.getSimpleName());
            if (phoneLoginFragment == null) {
                phoneLoginFragment = new PhonePasswordLoginFragment();
            }
        } else {
            if (currentFragment != null && currentFragment instanceof PhoneSmsLoginFragment) {
                return;
            }
            phoneLoginFragment = getSupportFragmentManager().findFragmentByTag(PhoneSmsLoginFragment.class.getSimpleName());
            if (phoneLoginFragment == null) {
                phoneLoginFragment = new PhoneSmsLoginFragment();
            }
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Only a visible fragment is hidden. Hiding keeps it added, so the tag lookup finds it
        // when switching back.
        if (currentFragment != null && currentFragment.isVisible()) {
            fragmentTransaction.hide(currentFragment);
        }
        // A fragment already in the manager is shown. Otherwise it is added under its class simple
        // name, the same tag the lookups above use.
        if (phoneLoginFragment.isAdded()) {
            fragmentTransaction.show(phoneLoginFragment);
        } else {
            fragmentTransaction.add(R.id.fragment_layout, phoneLoginFragment, phoneLoginFragment.getClass().getSimpleName());
        }
        Logger.info("TAG_LOGIN","PhoneLoginActivity切换登录页面-->loginType:"+loginType);
        currentFragment = (BasePhoneLoginFragment) phoneLoginFragment;
        currentFragment.restoreAgreementState();
        currentFragment.restorePhoneNum();
        currentFragment.initCtCode();
        currentFragment.updateLoginButtonState();
        // commitAllowingStateLoss lets the switch go through even after state has been saved, at
        // the cost that the change can be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
        // The keyboard is requested 150 ms after the transaction is scheduled, not immediately.
        MainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardListener.showSoftKeyboard(PhoneLoginActivity.this);
            }
        }, 150);
    }

    /**
     * EventBus delivers this on the main thread, so the fragment and toast calls run on the UI
     * thread. Any open dialog on the current form is dismissed before the event is even checked,
     * including for null and logout events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (currentFragment != null) {
            currentFragment.dismissCommonDialog();
        }
        if (event == null) {
            return;
        }
        // Logout events are ignored; only login outcomes are handled below.
        if (event.isLogoutKicked() || event.isLogoutNormal()) {
            return;
        }
        // Success is judged from LoginManager's current state, not from the event itself.
        if (LoginManager.getInstance().isLoggedIn()) {
            // While a password is being set, a successful login does not close the screen. The SMS
            // fragment is asked for a web ticket instead, and the flag is cleared so the next
            // success finishes normally.
            if (isSettingPassword) {
                isSettingPassword = false;
                resetSmsFragment();
                Logger.info("TAG_LOGIN","PhoneLoginActivity onEvent(LoginEvent)-->登录成功，handleSetPassword");
            } else {
                setResult(1001);
                finish();
                Logger.info("TAG_LOGIN","PhoneLoginActivity onEvent(LoginEvent)-->登录成功，finish页面");
            }
        } else {
            int code = event.code;
            if (null != currentFragment) {
                // Only codes 602 and 609 are also shown inline on the form. Every failure still
                // reaches the toast below.
                switch (code) {
                    case 602:
                        currentFragment.showErrorInfo(602);
                        break;
                    case 609:
                        currentFragment.showErrorInfo(609);
                        break;
                }
            }
            // A login failure shows the network-unavailable text, and other codes are looked up as
            // server messages. An empty lookup falls back to login_fail_tip with the code, so code
            // 123 with no mapped message yields the generic tip filled with "错误码(123)".
            String tipContent = "";
            if (event.isLoginFailure()) {
                tipContent = AppResHelper.getString(R.string.tip_networkdisenable);
            } else {
                tipContent = ErrorCodeMessages.getServerCodeMessage("" + code);
            }
            if (StringUtils.isEmpty(tipContent)) {
                tipContent = AppResHelper.getString(R.string.login_fail_tip, "错误码(" + code + ")");//登录失败
            }
            UITools.showToast(AppContext.getInstance(), tipContent, Toast.LENGTH_SHORT);
            Logger.info("TAG_LOGIN","PhoneLoginActivity onEvent(LoginEvent)-->登录失败tip:"+tipContent);
        }
    }

    private void resetSmsFragment() {
        // Does nothing when the password form is current.
        if (currentFragment != null && currentFragment instanceof PhoneSmsLoginFragment) {
            PhoneSmsLoginFragment phoneSmsLoginFragment = (PhoneSmsLoginFragment) currentFragment;
            phoneSmsLoginFragment.requestWebTicket();
        }
    }
}

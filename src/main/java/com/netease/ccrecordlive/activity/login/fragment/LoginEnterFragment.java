/*
 * Shows the login entry screen, where the user picks mail or phone login, and reports the outcome
 * of third-party logins delivered over the event bus. Clicks reach onViewClick through the
 * generated view binding. That method blocks both login choices until the agreement checkbox is
 * ticked, then starts the chosen login activity for a result on the host activity. Event bus
 * registration spans onCreate to onDestroy, while view bindings exist only from onCreateView to
 * onDestroyView. forwardActivityResult lets the host hand activity results back to this fragment.
 */
package com.netease.ccrecordlive.activity.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.netease.cc.base.fragment.BaseFragment;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DebugEnvUtil;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.LoginActivity;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;
import com.netease.ccrecordlive.activity.login.PhoneLoginActivity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.ErrorCodeMessages;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.login.UrsUtils;
import com.netease.ccrecordlive.controller.login.event.LoginEvent;
import com.netease.ccrecordlive.activity.ucenter.UserAgreementActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login entry page
 */
public class LoginEnterFragment extends BaseFragment {

    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    private Unbinder unbinder;
    private boolean needsRefresh = false;

    /**
     * Bound as a required view, so the layout must contain cb_cc_agreement; it is read on every
     * login-choice click.
     */
    @BindView(R.id.cb_cc_agreement)
    CheckBox mCbCCAgreement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_login_enter, null);
        // Binding must come before any use of mCbCCAgreement.
        unbinder = ButterKnife.bind(this, view);

        DebugEnvUtil.setDebugClickListener(view.findViewById(R.id.img_logo), new Runnable() {
            @Override
            public void run() {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
        }
    }

    @Override
    public void onHandleMessage(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy, so events still arrive while
        // the view is being recreated.
        EventBusHelper.register(this);
    }

    @Override
    public void onNetworkStateChanged(int networkAvailable) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // unbind throws IllegalStateException when already cleared; that case is ignored so a
            // repeated destroy does no harm.
            try {
                unbinder.unbind();
            } catch (IllegalStateException e) {
                // Binding has been destroyed.
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @OnClick({R.id.mail_login_layout, R.id.phone_login_layout, R.id.tv_cc_agreement})
    public void onViewClick(View view) {
        // The agreement link is exempt so it can be read before ticking. For example, tapping
        // phone login with the box unticked shows the toast and starts nothing.
        if (view.getId() != R.id.tv_cc_agreement && !mCbCCAgreement.isChecked()) {
            String tip = AppResHelper.getString(R.string.agree_agreement_before_login);
            Toast.makeText(AppContext.getInstance(), tip, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.mail_login_layout:
                // Started from the host activity, so the result goes to the activity's
                // onActivityResult; both choices use request code 101, so results cannot be told
                // apart by code alone.
                getActivity().startActivityForResult(MailLoginActivity.createIntent(getActivity()), 101);
                break;
            case R.id.phone_login_layout:
                getActivity().startActivityForResult(PhoneLoginActivity.createIntent(getActivity()), 101);
                break;
            case R.id.tv_cc_agreement:
                UserAgreementActivity.start(getActivity());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (event == null) {
            return;
        }

        // Logout events are ignored; only login outcomes for a third-party account type, as judged
        // by UrsUtils, go on.
        if (event.isLogoutKicked() || event.isLogoutNormal()) {
            return;
        }
        if (!UrsUtils.isThirdPartyLoginType(AppContext.getInstance().accountType)) {
            return;
        }

        Log.info("TAG_LOGIN", "LoginActivity Receiver Login Broadcast thread = " + Thread.currentThread().getName());
        // On success, handleLoginSuccess runs on the main thread, and only if the fragment is
        // still attached to a LoginActivity.
        if (LoginManager.getInstance().isLoggedIn()) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && getActivity() instanceof LoginActivity) {
                        ((LoginActivity) getActivity()).handleLoginSuccess();
                    }
                }
            });
        } else {
            // A login-failure event shows the network message; otherwise the code string is looked
            // up. An empty lookup, for example code 500 with no mapping, falls back to
            // login_fail_tip formatted with the code in parentheses.
            int code = event.code;
            String tip = "";
            if (event.isLoginFailure()) {
                tip = AppResHelper.getString(R.string.tip_networkdisenable);
            } else {
                tip = ErrorCodeMessages.getServerCodeMessage("" + code);
            }
            if (StringUtils.isEmpty(tip)) {
                tip = AppResHelper.getString(R.string.login_fail_tip, "错误码(" + code + ")");
            }
            Toast.makeText(AppContext.getInstance(), tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null activity or a missing fragment makes this a no-op; the cast assumes the fragment at
     * login_enter_fragment is this class and throws ClassCastException otherwise.
     */
    public static void forwardActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        LoginEnterFragment fragment = (LoginEnterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_enter_fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

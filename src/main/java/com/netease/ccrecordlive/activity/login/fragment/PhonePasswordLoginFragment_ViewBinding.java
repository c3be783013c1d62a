/*
 * Extends the base phone-login binding with the password field, login button and two links of
 * PhonePasswordLoginFragment. The super constructor binds the shared views first. This class then
 * binds its own views and wires three debounced click listeners to onViewClick, logging each click
 * after the handler returns. unbind clears its own fields and listeners before calling
 * super.unbind, so both levels are cleared in one call.
 */
package com.netease.ccrecordlive.activity.login.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;

/**
 * Viewbinding class for phone password login page
 */
public class PhonePasswordLoginFragment_ViewBinding extends BasePhoneLoginFragment_ViewBinding {
    /**
     * Separate from the parent's private target and typed to the subclass; each level nulls its
     * own on unbind.
     */
    private PhonePasswordLoginFragment target;

    private View loginView;
    private View forgetPasswordView;
    private View smsCodeLoginView;

    public PhonePasswordLoginFragment_ViewBinding(PhonePasswordLoginFragment target, View source) {
        // The parent binds the shared views, such as mEtPhoneNum, before the subclass fields.
        super(target, source);

        this.target = target;

        target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mEtPassword'", CustomLoginInputView.class);
        // One lookup serves both the field and the click; castView throws if the view at txt_login
        // is not a TextView.
        View loginView = Utils.findRequiredView(source, R.id.txt_login,
                "field 'loginTv' and method 'onViewClick'");
        target.loginTv = Utils.castView(loginView, R.id.txt_login, "field 'loginTv'", TextView.class);
        this.loginView = loginView;
        loginView.setOnClickListener(new DebouncingOnClickListener() {
                                        @Override
                                        public void doClick(View p0) {
                                            // Inside the listener, target resolves to the
                                            // constructor parameter, which shadows the field, so
                                            // clearing the field does not affect it.
                                            target.onViewClick(p0);
                                            BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/PhonePasswordLoginFragment_ViewBinding", "doClick", "-1", p0);
                                        }
        });
        View forgetPasswordView = Utils.findRequiredView(source, R.id.txt_forget_password,
                "method 'onViewClick'");
        this.forgetPasswordView = forgetPasswordView;
        forgetPasswordView.setOnClickListener(new DebouncingOnClickListener() {
                                        @Override
                                        public void doClick(View p0) {
                                            target.onViewClick(p0);
                                            BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/PhonePasswordLoginFragment_ViewBinding", "doClick", "-1", p0);
                                        }
        });
        View smsCodeLoginView = Utils.findRequiredView(source, R.id.txt_sms_code_login,
                "method 'onViewClick'");
        this.smsCodeLoginView = smsCodeLoginView;
        smsCodeLoginView.setOnClickListener(new DebouncingOnClickListener() {
                                        @Override
                                        public void doClick(View p0) {
                                            target.onViewClick(p0);
                                            BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/PhonePasswordLoginFragment_ViewBinding", "doClick", "-1", p0);
                                        }
        });
    }

    @Override
    public void unbind() {
        PhonePasswordLoginFragment target = this.target;
        // A repeat call throws here before super.unbind, so the parent's own check is never
        // reached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtPassword = null;
        target.loginTv = null;

        loginView.setOnClickListener(null);
        loginView = null;
        forgetPasswordView.setOnClickListener(null);
        forgetPasswordView = null;
        smsCodeLoginView.setOnClickListener(null);
        smsCodeLoginView = null;

        // Called last, so the shared fields and the parent's target are cleared after the subclass
        // state.
        super.unbind();
    }
}

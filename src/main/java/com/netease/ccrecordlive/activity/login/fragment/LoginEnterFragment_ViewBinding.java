/*
 * Binds the agreement checkbox of LoginEnterFragment and wires the mail login, phone login and
 * agreement views to its onViewClick. Each click is logged through BehaviorLog after the handler
 * returns. The listeners are DebouncingOnClickListener, which suppresses rapid repeated clicks.
 * The clicked views are kept in fields so unbind can detach their listeners, and unbind works only
 * once.
 */
package com.netease.ccrecordlive.activity.login.fragment;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

/**
 * Viewbinding class for login entrance page
 */
public class LoginEnterFragment_ViewBinding implements Unbinder {
    private LoginEnterFragment target;

    /**
     * Kept only so unbind can remove each listener; those listeners capture the fragment.
     */
    private View phoneLoginLayoutView;
    private View mailLoginLayoutView;
    private View tvCcAgreementView;

    public LoginEnterFragment_ViewBinding(LoginEnterFragment target, View source) {
        this.target = target;

        // A missing checkbox id throws at bind time.
        target.mCbCCAgreement = Utils.findRequiredViewAsType(source, R.id.cb_cc_agreement, "field 'mCbCCAgreement'", CheckBox.class);
        View mailLoginLayout = Utils.findRequiredView(source, R.id.mail_login_layout,
                "method 'onViewClick'");
        mailLoginLayoutView = mailLoginLayout;
        mailLoginLayout.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    // The handler runs before logging, so an exception in onViewClick skips the
                    // log entry.
                    target.onViewClick(p0);
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/LoginEnterFragment_ViewBinding", "doClick", "-1", p0);
                }
        });
        View phoneLoginLayout = Utils.findRequiredView(source, R.id.phone_login_layout,
                "method 'onViewClick'");
        phoneLoginLayoutView = phoneLoginLayout;
        phoneLoginLayout.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClick(p0);
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/LoginEnterFragment_ViewBinding", "doClick", "-1", p0);
                }
        });
        View tvCcAgreement = Utils.findRequiredView(source, R.id.tv_cc_agreement,
                "method 'onViewClick'");
        tvCcAgreementView = tvCcAgreement;
        tvCcAgreement.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onViewClick(p0);
                    BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/LoginEnterFragment_ViewBinding", "doClick", "-1", p0);
                }
        });
    }

    @Override
    public void unbind() {
        LoginEnterFragment target = this.target;
        // A repeat call throws; the fragment's onDestroyView catches it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCbCCAgreement = null;

        // Removing the listeners drops their captured reference to the fragment along with the
        // view fields.
        mailLoginLayoutView.setOnClickListener(null);
        mailLoginLayoutView = null;
        phoneLoginLayoutView.setOnClickListener(null);
        phoneLoginLayoutView = null;
        tvCcAgreementView.setOnClickListener(null);
        tvCcAgreementView = null;
    }
}

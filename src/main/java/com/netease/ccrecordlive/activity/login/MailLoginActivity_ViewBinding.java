/*
 * Wires MailLoginActivity's annotated fields and click handler to views in an inflated layout, and
 * undoes the wiring in unbind. The constructor looks up four views and casts the register text
 * view. It installs debouncing click listeners on the register, forgot-password and submit views;
 * each forwards to target.onClick and logs the click. unbind nulls the fields and listeners and
 * may run only once.
 */
package com.netease.ccrecordlive.activity.login;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;

public class MailLoginActivity_ViewBinding implements Unbinder {

    private MailLoginActivity target;

    /**
     * Kept only so that unbind can remove the click listeners from these views.
     */
    private View viewTextTopother;
    private View viewTxtForgetPassword;
    private View viewTxtSubmit;

    public MailLoginActivity_ViewBinding(MailLoginActivity target, View source) {
        this.target = target;

        View view;
        // The findRequiredView helpers throw an IllegalStateException naming the field when the id
        // is missing from the layout, so a layout mismatch shows up at bind time.
        target.mInputUsername = Utils.findRequiredViewAsType(source, R.id.input_username, "field 'mInputUsername'", CustomLoginInputView.class);
        target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'mInputPassword'", CustomLoginInputView.class);
        target.mListViewMail = Utils.findRequiredViewAsType(source, R.id.listView_mail, "field 'mListViewMail'", ListView.class);
        // The register view is looked up once and serves as both the field and a click source, so
        // its description names both.
        view = Utils.findRequiredView(source, R.id.text_topother, "field 'mTxtRegister' and method 'onClick'");
        target.mTxtRegister = Utils.castView(view, R.id.text_topother, "field 'mTxtRegister'", TextView.class);
        viewTextTopother = view;
        // DebouncingOnClickListener drops a click that arrives right after another, so a quick
        // double tap on submit does not start two logins.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/MailLoginActivity_ViewBinding", "doClick", "-1", v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_forget_password, "method 'onClick'");
        viewTxtForgetPassword = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/MailLoginActivity_ViewBinding", "doClick", "-1", v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_submit, "method 'onClick'");
        viewTxtSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/MailLoginActivity_ViewBinding", "doClick", "-1", v);
            }
        });
    }

    @Override
    public void unbind() {
        MailLoginActivity target = this.target;
        // A null target means unbind already ran, so a second call throws instead of passing
        // silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mInputUsername = null;
        target.mInputPassword = null;
        target.mListViewMail = null;
        target.mTxtRegister = null;

        // Removing the listeners stops these views from calling back into the activity after
        // unbinding.
        viewTextTopother.setOnClickListener(null);
        viewTextTopother = null;
        viewTxtForgetPassword.setOnClickListener(null);
        viewTxtForgetPassword = null;
        viewTxtSubmit.setOnClickListener(null);
        viewTxtSubmit = null;
    }
}

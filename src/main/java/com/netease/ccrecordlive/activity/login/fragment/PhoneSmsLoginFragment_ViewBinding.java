/*
 * Wires PhoneSmsLoginFragment's views at bind time: after the base binding runs, it assigns the
 * code input and get-code button to the fragment's fields and routes clicks on the get-code, login
 * and password-login views to onViewClick, logging each click through BehaviorLog after it is
 * handled. It keeps the clicked views so unbind can detach their listeners, clear the fragment
 * fields and then call the base unbind; a second unbind throws IllegalStateException.
 */
package com.netease.ccrecordlive.activity.login.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;

public class PhoneSmsLoginFragment_ViewBinding extends BasePhoneLoginFragment_ViewBinding {
  /**
   * Cleared by unbind; null means the bindings were already released.
   */
  private PhoneSmsLoginFragment target;

  private View getValidateCodeView;

  private View loginView;

  private View passwordLoginView;

  /**
   * The findRequired lookups fail when the layout lacks any of these ids, and
   * DebouncingOnClickListener ignores a rapid repeat tap.
   */
  public PhoneSmsLoginFragment_ViewBinding(final PhoneSmsLoginFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mEtValidateCode = Utils.findRequiredViewAsType(source, R.id.input_validate_code, "field 'mEtValidateCode'", CustomLoginInputView.class);
    // One lookup serves both the button field and the click target.
    view = Utils.findRequiredView(source, R.id.txt_get_validate_code, "field 'mTxtGetValidateCode' and method 'onViewClick'");
    target.mTxtGetValidateCode = Utils.castView(view, R.id.txt_get_validate_code, "field 'mTxtGetValidateCode'", TextView.class);
    getValidateCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/PhoneSmsLoginFragment_ViewBinding", "doClick", "-1", v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_login, "method 'onViewClick'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/PhoneSmsLoginFragment_ViewBinding", "doClick", "-1", v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_password_login, "method 'onViewClick'");
    passwordLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/fragment/PhoneSmsLoginFragment_ViewBinding", "doClick", "-1", v);
      }
    });
  }

  @Override
  public void unbind() {
    PhoneSmsLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtValidateCode = null;
    target.mTxtGetValidateCode = null;

    // Listeners are removed because each one captures target, which would otherwise stay reachable
    // through these views.
    getValidateCodeView.setOnClickListener(null);
    getValidateCodeView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    passwordLoginView.setOnClickListener(null);
    passwordLoginView = null;

    super.unbind();
  }
}

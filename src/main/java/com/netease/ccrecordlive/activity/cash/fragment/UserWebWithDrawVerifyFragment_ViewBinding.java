/*
 * Binds the verify fragment's fields to views found by id in its layout. Taps on the confirm and
 * close buttons go to the fragment's onClick through debouncing listeners, and each click is
 * logged. The button views are kept so that unbind can detach their listeners. Unbind also nulls
 * every bound field and can run only once.
 */
package com.netease.ccrecordlive.activity.cash.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.cash.view.VerifyCodeView;

public class UserWebWithDrawVerifyFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null marks the binding as already released.
   */
  private UserWebWithDrawVerifyFragment target;

  private View viewBtnConfirm;

  private View viewBtnClose;

  public UserWebWithDrawVerifyFragment_ViewBinding(final UserWebWithDrawVerifyFragment target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has the wrong type, so a layout
    // change fails at bind time rather than later.
    target.mTvHintPhoneVerify = Utils.findRequiredViewAsType(source, R.id.tv_hint_phone_verify, "field 'mTvHintPhoneVerify'", TextView.class);
    target.mTvHintPhoneVerifyCode = Utils.findRequiredViewAsType(source, R.id.tv_time_phone_verify_code, "field 'mTvHintPhoneVerifyCode'", TextView.class);
    target.mVerifyPhoneCodeView = Utils.findRequiredViewAsType(source, R.id.view_verify_phone, "field 'mVerifyPhoneCodeView'", VerifyCodeView.class);
    target.mTvVerifyGeneralCommandViewTitle = Utils.findRequiredViewAsType(source, R.id.view_verify_general_command_title, "field 'mTvVerifyGeneralCommandViewTitle'", TextView.class);
    target.mVerifyGeneralCommandView = Utils.findRequiredViewAsType(source, R.id.view_verify_general_command, "field 'mVerifyGeneralCommandView'", VerifyCodeView.class);
    // The confirm button is both a field and a click source, so it is looked up once and reused
    // for both.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
    viewBtnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/cash/fragment/UserWebWithDrawVerifyFragment_ViewBinding",
            "doClick", "-1", v);
      }
    });
    target.viewVerify = Utils.findRequiredView(source, R.id.view_web_withdraw_verify, "field 'viewVerify'");
    // The close button has no field. It is kept here only so its listener can be removed on
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/cash/fragment/UserWebWithDrawVerifyFragment_ViewBinding",
            "doClick", "-1", v);
      }
    });
  }

  @Override
  public void unbind() {
    UserWebWithDrawVerifyFragment target = this.target;
    // A second call throws, and the fragment's onDestroyView catches it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what makes the fragment's null checks, such as the one in the
    // countdown tick, stop work once the view is gone.
    target.mTvHintPhoneVerify = null;
    target.mTvHintPhoneVerifyCode = null;
    target.mVerifyPhoneCodeView = null;
    target.mTvVerifyGeneralCommandViewTitle = null;
    target.mVerifyGeneralCommandView = null;
    target.btnConfirm = null;
    target.viewVerify = null;

    // Detaching the listeners drops their references to the fragment.
    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}

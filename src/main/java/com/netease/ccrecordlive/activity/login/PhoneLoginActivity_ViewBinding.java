/*
 * Binds the security-center text view of PhoneLoginActivity and routes its clicks to onViewClick,
 * logging each click after it is handled. unbind releases the field and the click listener, and it
 * can succeed only once.
 */
package com.netease.ccrecordlive.activity.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class PhoneLoginActivity_ViewBinding implements Unbinder {
  private PhoneLoginActivity target;

  /**
   * Kept so unbind can remove the listener from the same view.
   */
  private View viewTextTopOther;

  public PhoneLoginActivity_ViewBinding(final PhoneLoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if text_topother is missing from the layout.
    view = Utils.findRequiredView(source, R.id.text_topother, "field 'mTxtGotoSecurityCenter' and method 'onViewClick'");
    target.mTxtGotoSecurityCenter = Utils.castView(view, R.id.text_topother, "field 'mTxtGotoSecurityCenter'", TextView.class);
    viewTextTopOther = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a quick double tap opens the
    // browser once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/PhoneLoginActivity_ViewBinding", "doClick", "-1", v);
      }
    });
  }

  @Override
  public void unbind() {
    PhoneLoginActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtGotoSecurityCenter = null;

    viewTextTopOther.setOnClickListener(null);
    viewTextTopOther = null;
  }
}

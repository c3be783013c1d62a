/*
 * Looks up the agreement fragment's three views by id and assigns them to its fields. A missing id
 * or a wrong view type fails in the constructor through the required-view helpers. unbind clears
 * the fields and throws if called twice, which is why the fragment's onDestroyView catches
 * IllegalStateException.
 */
package com.netease.cc.zhimaauth.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.ccrecordlive.R;
import com.tencent.smtt.sdk.WebView;

public class AuthSignAgreementFragment_ViewBinding implements Unbinder {
  private AuthSignAgreementFragment target;

  public AuthSignAgreementFragment_ViewBinding(AuthSignAgreementFragment target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'webView'", WebView.class);
    target.signAgreementCheckView = Utils.findRequiredViewAsType(source, R.id.zhima_sign_agreement_text, "field 'signAgreementCheckView'", TextView.class);
    target.nextStepView = Utils.findRequiredViewAsType(source, R.id.tv_auth_next_step, "field 'nextStepView'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthSignAgreementFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.signAgreementCheckView = null;
    target.nextStepView = null;
  }
}

/*
 * Wires btn_top_back in the given source view to ZhimaAuthActivity.onClick through a debouncing
 * listener, then logs each handled click. unbind detaches the listener and drops both references.
 */
package com.netease.cc.zhimaauth;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class ZhimaAuthActivity_ViewBinding implements Unbinder {
  private ZhimaAuthActivity target;

  private View btnTopBack;

  public ZhimaAuthActivity_ViewBinding(final ZhimaAuthActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if btn_top_back is missing from the source view.
    view = Utils.findRequiredView(source, R.id.btn_top_back, "method 'onClick'");
    btnTopBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
        BehaviorLog.logClick("com/netease/cc/zhimaauth/ZhimaAuthActivity_ViewBinding", "doClick", "-1", clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ZhimaAuthActivity target = this.target;
    // A second unbind throws, since the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnTopBack.setOnClickListener(null);
    btnTopBack = null;
  }
}

/*
 * Wires FanBadgeSetDialog to its layout in the ButterKnife style. The constructor looks up the
 * required views, assigns the dialog's input and preview fields, and routes the close and save
 * clicks through debouncing listeners to the dialog's onClick. unbind reverses all of this.
 */
package com.netease.ccrecordlive.controller.fans.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class FanBadgeSetDialog_ViewBinding implements Unbinder {
  private FanBadgeSetDialog target;

  private View saveView;

  private View closeView;

  /**
   * Each lookup throws if the view is missing from the source layout, and the quoted names
   * identify the field or method in that error.
   */
  public FanBadgeSetDialog_ViewBinding(final FanBadgeSetDialog target, View source) {
    this.target = target;

    View view;
    target.inputEt = Utils.findRequiredViewAsType(source, R.id.et_input_name, "field 'inputEt'", EditText.class);
    target.fanBadgeText = Utils.findRequiredViewAsType(source, R.id.fan_badge_text, "field 'fanBadgeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
        BehaviorLog.logClick("com/netease/ccrecordlive/controller/fans/dialog/FanBadgeSetDialog_ViewBinding", "doClick", "-1", clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'onClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
        BehaviorLog.logClick("com/netease/ccrecordlive/controller/fans/dialog/FanBadgeSetDialog_ViewBinding", "doClick", "-1", clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FanBadgeSetDialog target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEt = null;
    target.fanBadgeText = null;

    // Listeners are detached before the view references are dropped, so later clicks no longer
    // reach the dialog.
    closeView.setOnClickListener(null);
    closeView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}

/*
 * Connects the invite dialog's fields and click handlers to views in the inflated layout, and
 * undoes that on unbind. The constructor looks up each view by id and fails if a view is missing
 * or has the wrong type. Clicks on the send and close buttons go to the fragment's onClick through
 * debouncing listeners. The two clickable views are kept so that unbind can remove their
 * listeners.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class CMLiveInviteFansDialogFragment_ViewBinding implements Unbinder {

  private CMLiveInviteFansDialogFragment target;

  /**
   * Held only so that unbind can detach the click listener set in the constructor.
   */
  private View viewInviteSend;
  private View viewInviteClose;

  public CMLiveInviteFansDialogFragment_ViewBinding(CMLiveInviteFansDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_gmlive_invite_fans, "field 'mBtnGMliveInviteSend' and method 'onClick'");
    target.mBtnGMliveInviteSend = Utils.castView(view, R.id.btn_gmlive_invite_fans, "field 'mBtnGMliveInviteSend'", TextView.class);
    viewInviteSend = view;
    // DebouncingOnClickListener collapses quick repeat clicks into one before forwarding the click
    // to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
      target.onClick(v);
          BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/CMLiveInviteFansDialogFragment_ViewBinding", "doClick", "-1", v);
      }
    });
    target.mEtGMliveInviteContent = Utils.findRequiredViewAsType(source, R.id.et_gmlive_invite_content, "field 'mEtGMliveInviteContent'", EditText.class);
    target.mTvLeftInvitTime = Utils.findRequiredViewAsType(source, R.id.tv_gmlive_invite_fans_title, "field 'mTvLeftInvitTime'", TextView.class);
    target.mCbInviteFansGroup = Utils.findRequiredViewAsType(source, R.id.cb_invite_fans_group, "field 'mCbInviteFansGroup'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_gmlive_invite_fans_close, "method 'onClick'");
    viewInviteClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
      target.onClick(v);
          BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/CMLiveInviteFansDialogFragment_ViewBinding", "doClick", "-1", v);
      }
    });
  }

  @Override
  public void unbind() {
    CMLiveInviteFansDialogFragment target = this.target;
    // A second call throws because the first call cleared target; the fragment catches this in
    // onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding destroyed views after its view is gone.
    target.mBtnGMliveInviteSend = null;
    target.mEtGMliveInviteContent = null;
    target.mTvLeftInvitTime = null;
    target.mCbInviteFansGroup = null;

    viewInviteSend.setOnClickListener(null);
    viewInviteSend = null;
    viewInviteClose.setOnClickListener(null);
    viewInviteClose = null;
  }
}

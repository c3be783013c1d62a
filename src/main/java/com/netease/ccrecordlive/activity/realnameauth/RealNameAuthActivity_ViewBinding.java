/*
 * Connects RealNameAuthActivity to its layout: the constructor looks up each required view in the
 * source view, assigns it to the activity's fields and routes the close button to the activity's
 * onClick. unbind reverses this once, clearing the fields and the click listener.
 */
package com.netease.ccrecordlive.activity.realnameauth;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class RealNameAuthActivity_ViewBinding implements Unbinder {
  private RealNameAuthActivity target;

  private View btnCloseView;

  /**
   * The required-view lookups fail with the quoted field name when an id is missing from the
   * layout or its view has the wrong type.
   */
  public RealNameAuthActivity_ViewBinding(final RealNameAuthActivity target, View source) {
    this.target = target;

    View view;
    target.mImgSignAgreement = Utils.findRequiredViewAsType(source, R.id.img_sign_agreement, "field 'mImgSignAgreement'", TextView.class);
    target.mCenterLine = Utils.findRequiredView(source, R.id.center_line, "field 'mCenterLine'");
    target.mAuthStepLayout = Utils.findRequiredView(source, R.id.layout_auth_step, "field 'mAuthStepLayout'");
    target.mImgUploadVideo = Utils.findRequiredViewAsType(source, R.id.img_upload_video, "field 'mImgUploadVideo'", TextView.class);
    target.mImgUploadImg = Utils.findRequiredViewAsType(source, R.id.img_upload_img, "field 'mImgUploadImg'", TextView.class);
    target.mImgStateReview = Utils.findRequiredViewAsType(source, R.id.img_state_review, "field 'mImgStateReview'", TextView.class);
    target.mLeftLine = Utils.findRequiredView(source, R.id.left_line, "field 'mLeftLine'");
    target.mRightLine = Utils.findRequiredView(source, R.id.right_line, "field 'mRightLine'");
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    btnCloseView = view;
    // The debouncing listener drops clicks arriving in quick succession, so a single tap on close
    // calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/RealNameAuthActivity_ViewBinding", "doClick", "-1", v);
      }
    });
  }

  @Override
  public void unbind() {
    RealNameAuthActivity target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgSignAgreement = null;
    target.mCenterLine = null;
    target.mAuthStepLayout = null;
    target.mImgUploadVideo = null;
    target.mImgUploadImg = null;
    target.mImgStateReview = null;
    target.mLeftLine = null;
    target.mRightLine = null;

    // Detaching the listener stops the close button from reaching the activity after unbinding.
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}

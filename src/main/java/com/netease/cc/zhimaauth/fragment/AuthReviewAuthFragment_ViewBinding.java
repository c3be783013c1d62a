/*
 * Binds the review fragment's views and click handlers to the inflated layout and releases them
 * again. The constructor looks up each required view by id and stores two of them in the
 * fragment's fields. It wraps each of the three buttons in a debouncing listener that calls the
 * matching fragment method and then logs the click. unbind may run only once; it clears both the
 * fragment's fields and every listener.
 */
package com.netease.cc.zhimaauth.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class AuthReviewAuthFragment_ViewBinding implements Unbinder {
  private AuthReviewAuthFragment target;

  private View detectFailedView;

  private View startFaceDetectView;

  private View refillInView;

  public AuthReviewAuthFragment_ViewBinding(final AuthReviewAuthFragment target, View source) {
    this.target = target;

    View view;
    target.mLayoutAuthFailed = Utils.findRequiredViewAsType(source, R.id.layout_auth_failed, "field 'mLayoutAuthFailed'", LinearLayout.class);
    // One lookup serves both the mTvDetectFailed field and the usePreAuth handler, so the view is
    // found once and then cast separately for the field.
    view = Utils.findRequiredView(source, R.id.tv_detect_failed, "field 'mTvDetectFailed' and method 'usePreAuth'");
    target.mTvDetectFailed = Utils.castView(view, R.id.tv_detect_failed, "field 'mTvDetectFailed'", TextView.class);
    // Kept here, separate from the fragment's field, so unbind can still remove the listener after
    // nulling the fragment's reference.
    detectFailedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.usePreAuth();

        BehaviorLog.logClick("com/netease/cc/zhimaauth/fragment/AuthReviewAuthFragment_ViewBinding", "doClick", "-1", v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_start_face_detect, "method 'startZhimaAuth'");
    startFaceDetectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startZhimaAuth();
        BehaviorLog.logClick("com/netease/cc/zhimaauth/fragment/AuthReviewAuthFragment_ViewBinding", "doClick", "-1", v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_refill_in, "method 'toFillInStep'");
    refillInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toFillInStep();
        BehaviorLog.logClick("com/netease/cc/zhimaauth/fragment/AuthReviewAuthFragment_ViewBinding", "doClick", "-1", v);
      }
    });
  }

  @Override
  public void unbind() {
    AuthReviewAuthFragment target = this.target;
    // A second call throws, so the owner must either unbind once or catch this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutAuthFailed = null;
    target.mTvDetectFailed = null;

    // Removing the listeners drops the anonymous classes' hold on the fragment, so a view that
    // outlives the binding no longer keeps the fragment alive.
    detectFailedView.setOnClickListener(null);
    detectFailedView = null;
    startFaceDetectView.setOnClickListener(null);
    startFaceDetectView = null;
    refillInView.setOnClickListener(null);
    refillInView = null;
  }
}

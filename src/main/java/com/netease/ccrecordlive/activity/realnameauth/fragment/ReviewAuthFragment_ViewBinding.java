/*
 * ButterKnife binder for ReviewAuthFragment. The constructor assigns the three required text views
 * from the inflated layout to the fragment, and unbind nulls them and clears its target, throwing
 * IllegalStateException on a second call.
 */
package com.netease.ccrecordlive.activity.realnameauth.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.ccrecordlive.R;

public class ReviewAuthFragment_ViewBinding implements Unbinder {
  private ReviewAuthFragment target;

  public ReviewAuthFragment_ViewBinding(ReviewAuthFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has another type, so the layout
    // must contain all three.
    target.mTvAuthName = Utils.findRequiredViewAsType(source, R.id.tv_auth_name, "field 'mTvAuthName'", TextView.class);
    target.mTvAuthIdcard = Utils.findRequiredViewAsType(source, R.id.tv_auth_idcard, "field 'mTvAuthIdcard'", TextView.class);
    target.mTvAuthApplyTime = Utils.findRequiredViewAsType(source, R.id.tv_auth_apply_time, "field 'mTvAuthApplyTime'", TextView.class);
  }

  @Override
  public void unbind() {
    ReviewAuthFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAuthName = null;
    target.mTvAuthIdcard = null;
    target.mTvAuthApplyTime = null;
  }
}

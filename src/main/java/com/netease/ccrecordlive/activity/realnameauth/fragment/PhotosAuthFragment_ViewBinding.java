/*
 * Binds the views of PhotosAuthFragment. The constructor looks up each required view by id, casts
 * it into the fragment's public fields and wires the next-step button to onClick; unbind undoes
 * all of this. The fragment creates the binding through ButterKnife.bind in onCreateView and calls
 * unbind in onDestroyView.
 */
package com.netease.ccrecordlive.activity.realnameauth.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.realnameauth.views.RnaIDCardPhotoUploadView;

public class PhotosAuthFragment_ViewBinding implements Unbinder {
  private PhotosAuthFragment target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View nextStepView;

  public PhotosAuthFragment_ViewBinding(final PhotosAuthFragment target, View source) {
    this.target = target;

    View view;
    target.mUploadPhotoFront = Utils.findRequiredViewAsType(source, R.id.view_upload_id_card_font, "field 'mUploadPhotoFront'", RnaIDCardPhotoUploadView.class);
    target.mUploadPhotoReverse = Utils.findRequiredViewAsType(source, R.id.view_upload_id_card_reverse, "field 'mUploadPhotoReverse'", RnaIDCardPhotoUploadView.class);
    target.mUploadPhotoWithSelf = Utils.findRequiredViewAsType(source, R.id.view_upload_id_card_with_self, "field 'mUploadPhotoWithSelf'", RnaIDCardPhotoUploadView.class);
    target.mEditRealName = Utils.findRequiredViewAsType(source, R.id.edit_real_name, "field 'mEditRealName'", EditText.class);
    target.mEditIdCardNo = Utils.findRequiredViewAsType(source, R.id.edit_identical_card, "field 'mEditIdCardNo'", EditText.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.auth_scroll_view, "field 'mScrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.btn_next_step, "method 'onClick'");
    nextStepView = view;
    // The debouncing listener filters repeated taps in quick succession, so a quick double tap
    // does not send two pre-check requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/PhotosAuthFragment_ViewBinding", "doClick", "-1", v);
      }
    });
  }

  @Override
  public void unbind() {
    PhotosAuthFragment target = this.target;
    // A null target marks a finished unbind; a second call throws, and
    // PhotosAuthFragment.onDestroyView catches it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, hasPendingPhoto sees null views and returns false.
    target.mUploadPhotoFront = null;
    target.mUploadPhotoReverse = null;
    target.mUploadPhotoWithSelf = null;
    target.mEditRealName = null;
    target.mEditIdCardNo = null;
    target.mScrollView = null;

    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}

/*
 * Binds the views of VideoAuthFragment's layout to its fields and sends clicks on five views to
 * its onClick method. The constructor looks up each required view in source and casts it to the
 * field's type. Each clickable view gets a listener that calls target.onClick and then
 * BehaviorLog.logClick. The five clicked views are kept in fields so that unbind can detach their
 * listeners. unbind also nulls every bound field and may run only once per binding.
 */
package com.netease.ccrecordlive.activity.realnameauth.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class VideoAuthFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled; unbind sets it to null, and that null also marks the
     * binding as already unbound.
     */
    private VideoAuthFragment target;

    /**
     * Held only so unbind can remove the listener; the other four view fields below serve the same
     * purpose.
     */
    private View viewRemoveResource;

    private View viewUploadFailedState;

    private View viewAddVideoResource;

    private View viewPreviousStep;

    private View viewCommit;

    public VideoAuthFragment_ViewBinding(final VideoAuthFragment target, View source) {
        this.target = target;

        // Reused holder for each clickable view between lookup, cast and listener registration.
        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.mImgVideoThumbnail = Utils.findRequiredViewAsType(source, R.id.img_video_thumbnail, "field 'mImgVideoThumbnail'", ImageView.class);
        target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTvProgress'", TextView.class);
        target.mLayoutOpIntro = Utils.findRequiredViewAsType(source, R.id.layout_op_intro, "field 'mLayoutOpIntro'", FrameLayout.class);
        target.mLayoutUploadState = Utils.findRequiredViewAsType(source, R.id.layout_upload_state, "field 'mLayoutUploadState'", FrameLayout.class);
        target.mBtnPlayvideo = Utils.findRequiredViewAsType(source, R.id.btn_playvideo, "field 'mBtnPlayvideo'", ImageView.class);
        // Looked up once and used twice, cast into the field and given a click listener, which is
        // why this path splits find and cast.
        view = Utils.findRequiredView(source, R.id.btn_remove_resource, "field 'mBtnRemoveResource' and method 'onClick'");
        target.mBtnRemoveResource = Utils.castView(view, R.id.btn_remove_resource, "field 'mBtnRemoveResource'", ImageView.class);
        viewRemoveResource = view;
        // The debouncing listener suppresses rapid repeat clicks; the fragment handler runs first,
        // then the click is logged with the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/VideoAuthFragment_ViewBinding", "doClick", "-1", v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_upload_failed_state, "field 'mLayoutUploadFailedState' and method 'onClick'");
        target.mLayoutUploadFailedState = Utils.castView(view, R.id.layout_upload_failed_state, "field 'mLayoutUploadFailedState'", FrameLayout.class);
        viewUploadFailedState = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/VideoAuthFragment_ViewBinding", "doClick", "-1", v);
            }
        });
        target.mAgreementTv = Utils.findRequiredViewAsType(source, R.id.tv_agree_anchor_agreement, "field 'mAgreementTv'", TextView.class);
        // The next three views only carry the click handler and have no field in the fragment, so
        // no cast is needed.
        view = Utils.findRequiredView(source, R.id.btn_add_video_resource, "method 'onClick'");
        viewAddVideoResource = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/VideoAuthFragment_ViewBinding", "doClick", "-1", v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_previous_step, "method 'onClick'");
        viewPreviousStep = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/VideoAuthFragment_ViewBinding", "doClick", "-1", v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onClick'");
        viewCommit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/VideoAuthFragment_ViewBinding", "doClick", "-1", v);
            }
        });
    }


    @Override
    public void unbind() {
        // The local copy lets the fields be cleared after this.target is nulled; a second call
        // finds null and throws.
        VideoAuthFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImgVideoThumbnail = null;
        target.mTvProgress = null;
        target.mLayoutOpIntro = null;
        target.mLayoutUploadState = null;
        target.mBtnPlayvideo = null;
        target.mBtnRemoveResource = null;
        target.mLayoutUploadFailedState = null;
        target.mAgreementTv = null;

        // Listeners are removed before the references are dropped, so the views no longer hold the
        // anonymous listeners, which capture the fragment.
        viewRemoveResource.setOnClickListener(null);
        viewRemoveResource = null;
        viewUploadFailedState.setOnClickListener(null);
        viewUploadFailedState = null;
        viewAddVideoResource.setOnClickListener(null);
        viewAddVideoResource = null;
        viewPreviousStep.setOnClickListener(null);
        viewPreviousStep = null;
        viewCommit.setOnClickListener(null);
        viewCommit = null;
    }
}

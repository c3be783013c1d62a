/*
 * Binds the seven bound fields of RnaIDCardPhotoUploadView to views in source and sends clicks on
 * four of them to onViewClick. Each clickable view is looked up once, cast into its field and
 * given a listener that runs the handler and then BehaviorLog.logClick. The four clickable views
 * are also kept in this binding so unbind can detach their listeners after nulling the fields.
 * unbind runs once and throws on a second call.
 */
package com.netease.ccrecordlive.activity.realnameauth.views;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class RnaIDCardPhotoUploadView_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; its null state is what unbind checks.
     */
    private RnaIDCardPhotoUploadView target;

    /**
     * Held only to clear its listener in unbind, like the three view fields after it.
     */
    private View viewAdd;

    private View viewCoverLayout;

    private View viewDelete;

    private View viewUploadFailed;

    public RnaIDCardPhotoUploadView_ViewBinding(final RnaIDCardPhotoUploadView target, View source) {
        this.target = target;

        View view;
        // The preview image takes no clicks, so it is found and typed in one step; a missing id or
        // wrong type makes the lookup throw with the quoted field name.
        target.mImgUploadImage = Utils.findRequiredViewAsType(source, R.id.img_upload_photo, "field 'mImgUploadImage'", ImageView.class);
        // The description names both the field and the handler, so a missing view reports every
        // member that needed it.
        view = Utils.findRequiredView(source, R.id.btn_add, "field 'mBtnAdd' and method 'onViewClick'");
        target.mBtnAdd = Utils.castView(view, R.id.btn_add, "field 'mBtnAdd'", Button.class);
        viewAdd = view;
        // All four listeners forward to the same onViewClick, which tells the views apart by id;
        // the debouncing base class suppresses repeat clicks in quick succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/views/RnaIDCardPhotoUploadView_ViewBinding", "doClick", "-1", v);
            }
        });
        target.mTxtPhotoName = Utils.findRequiredViewAsType(source, R.id.txt_photo_name, "field 'mTxtPhotoName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout' and method 'onViewClick'");
        target.mCoverLayout = Utils.castView(view, R.id.cover_layout, "field 'mCoverLayout'", FrameLayout.class);
        viewCoverLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/views/RnaIDCardPhotoUploadView_ViewBinding", "doClick", "-1", v);
            }
        });
        target.mTxtUploadProgress = Utils.findRequiredViewAsType(source, R.id.txt_upload_progress, "field 'mTxtUploadProgress'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_delete, "field 'mImgDelete' and method 'onViewClick'");
        target.mImgDelete = Utils.castView(view, R.id.img_delete, "field 'mImgDelete'", ImageView.class);
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/views/RnaIDCardPhotoUploadView_ViewBinding", "doClick", "-1", v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_upload_failed, "field 'mTxtUploadFailed' and method 'onViewClick'");
        target.mTxtUploadFailed = Utils.castView(view, R.id.txt_upload_failed, "field 'mTxtUploadFailed'", TextView.class);
        viewUploadFailed = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/views/RnaIDCardPhotoUploadView_ViewBinding", "doClick", "-1", v);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy survives this.target being nulled first, which makes a repeated unbind
        // fail at once.
        RnaIDCardPhotoUploadView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImgUploadImage = null;
        target.mBtnAdd = null;
        target.mTxtPhotoName = null;
        target.mCoverLayout = null;
        target.mTxtUploadProgress = null;
        target.mImgDelete = null;
        target.mTxtUploadFailed = null;

        // Detaching listeners before dropping the references leaves the views with no path to the
        // target through the anonymous listeners.
        viewAdd.setOnClickListener(null);
        viewAdd = null;
        viewCoverLayout.setOnClickListener(null);
        viewCoverLayout = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewUploadFailed.setOnClickListener(null);
        viewUploadFailed = null;
    }
}

/*
 * Shows a one-button notice after the badge-setting dialog is closed. Binding its views sets the
 * fixed content and confirm texts and makes confirm dismiss it. It also asks the shared fans badge
 * controller to query the badge again.
 */
package com.netease.ccrecordlive.controller.fans.dialog;

import android.view.View;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.widget.BaseDialogFragment;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.fans.FansBadgeController;

public class FanBadgeCloseDialog extends BaseDialogFragment {

    @Override
    protected void bindViews(View dialogView) {
        super.bindViews(dialogView);
        // Touches outside the dialog do not dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        setContentText(AppResHelper.getString(R.string.fan_badge_close_set_content));
        setConfirmText(AppResHelper.getString(R.string.fan_badge_know));
        setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                BehaviorLog.logClick("com/netease/ccrecordlive/controller/fans/dialog/FanBadgeCloseDialog", "onClick", "28", view);
            }
        });
        // This runs when the views are bound, not on confirm, so the query starts as soon as the
        // notice is built.
        FansBadgeController.getInstance().queryFanBadge();
    }

    @Override
    public int getDialogType() {
        return 0;
    }
}

/*
 * Shows the confirmation dialogs for setting and for revoking the fans group, each with cancel and
 * confirm buttons, and passes the dialog's callback on to the caller's listener. A null listener
 * means no dialog is shown at all.
 */
package com.netease.ccrecordlive.activity.living.helper;

import com.netease.cc.common.ui.DialogHelper;
import com.netease.ccrecordlive.activity.choose.tips.ChooseTipsDialog;

public class FansGroupDialogHelper {

    public interface SetFansGroupListener {
        void onConfirm();
    }

    public interface CancelFansGroupListener {
        void onConfirm();
    }

    public static void showSetFansGroupDialog(final SetFansGroupListener listener) {
        if (listener == null) {
            return;
        }

        // Only onVerify of the dialog listener is overridden, and it calls listener.onConfirm; the
        // caller gets no call for any other outcome.
        DialogHelper.showConfirmDialog(
                "设置为粉丝群？",
                "取消",
                "确定",
                new ChooseTipsDialog.RealNameListener() {
                    @Override
                    public void onVerify() {
                        listener.onConfirm();
                    }
                }
        );
    }

    public static void showCancelFansGroupDialog(final CancelFansGroupListener listener) {
        if (listener == null) {
            return;
        }

        // Same flow as showSetFansGroupDialog, with the revoke prompt and its own listener type.
        DialogHelper.showConfirmDialog(
                "撤消粉丝群设置？",
                "取消",
                "确定",
                new ChooseTipsDialog.RealNameListener() {
                    @Override
                    public void onVerify() {
                        listener.onConfirm();
                    }
                }
        );
    }
}

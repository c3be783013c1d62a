/*
 * Static helpers that configure and show dialogs. Most fill a caller-supplied or newly created
 * NiftyDialogBuilder through its chained setters and then call show; two drive a ProgressDialog,
 * and one builds an AlertDialog2 for an account awaiting unregistration. Helpers that create their
 * own dialog without a context argument use AppContext's currentActivity, so a current activity
 * must exist. Click listeners created here dismiss their dialog before or after their own work and
 * record the click through BehaviorLog. showDialogByResId and showDialogWithCallback return their
 * dialog without showing it.
 */
package com.netease.cc.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.cc.common.callback.ResultCallback;
import com.netease.cc.cui.dialog.ActionDialog;
import com.netease.cc.cui.dialog.AlertDialog2;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.tips.ChooseTipsDialog;
import com.netease.ccrecordlive.activity.login.unregister.LoginUnregisteredActivity;
import com.netease.ccrecordlive.application.AppContext;

public class DialogHelper {


    /**
     * Outside-touch cancel is always requested here, whatever cancelable is; in
     * UITools.showProgressDialog it follows cancelable instead.
     */
    public static void showProgressDialog(final ProgressDialog dialog, String message, boolean cancelable) {
        dialog.enableCancel(cancelable)
                .enableCancelOnTouchOutside(true)
                .setMessage(message);
        dialog.show();
    }

    /**
     * Shows a custom view with no title and two buttons, the negative one in the builder's default
     * negative colour. cancelable is passed to both setDismissible and setTouchOutsideCancelable.
     */
    public static NiftyDialogBuilder showViewDialogWithButtons(NiftyDialogBuilder dialog,
                                                               final View contentView,
                                                               final CharSequence positiveText,
                                                               final OnClickListener posCallback,
                                                               final CharSequence negativeText,
                                                               OnClickListener negCallback,
                                                               final boolean cancelable) {
        dialog.setDismissible(cancelable)
                .setTouchOutsideCancelable(cancelable)
                .setCustomView(contentView)
                .setDialogTitle((CharSequence) null)
                .setPositiveButton(positiveText)
                .setPositiveClickListener(posCallback)
                .setNegativeButton(negativeText)
                .useDefaultNegativeColor()
                .setNegativeClickListener(negCallback);

        dialog.show();
        return dialog;
    }

    /**
     * Shows one positive button in the default positive colour. Outside-touch cancel is always on,
     * and cancelable goes only to setDismissible; the chain ends in show and the same builder is
     * returned.
     */
    public static NiftyDialogBuilder showTitledDialog(NiftyDialogBuilder dialog,
                                                      final String title,
                                                      final String content,
                                                      final CharSequence positiveText,
                                                      final OnClickListener onPositiveCallback,
                                                      final boolean cancelable) {
        dialog.setDismissible(cancelable)
                .setTouchOutsideCancelable(true)
                .setDialogTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveText)
                .useDefaultPositiveColor()
                .setPositiveClickListener(onPositiveCallback)
                .show();
        return dialog;
    }

    /**
     * Shows a title, a message and two buttons. cancelable drives both dismiss flags, and the
     * negative button gets the default negative colour before show.
     */
    public static NiftyDialogBuilder showTextDialogWithButtons(NiftyDialogBuilder dialog,
                                                               final String title,
                                                               final CharSequence message,
                                                               final CharSequence positiveText,
                                                               final OnClickListener posCallback,
                                                               final CharSequence negativeText,
                                                               OnClickListener negCallback,
                                                               final boolean cancelable) {
        dialog.setDismissible(cancelable)
                .setTouchOutsideCancelable(cancelable)
                .setDialogTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText)
                .setPositiveClickListener(posCallback)
                .setNegativeButton(negativeText)
                .setNegativeClickListener(negCallback);
        dialog.useDefaultNegativeColor();
        dialog.show();

        return dialog;
    }


    //显示确认对话框
    public static void showConfirmDialog(String titleText, String messageText, String verify, final ChooseTipsDialog.RealNameListener listener) {
        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);

        showViewDialogWithButtons(dialog, createMessageView(titleText), messageText, new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                BehaviorLog.logClick("com/netease/cc/common/ui/DialogHelper", "onClick", "107", view);
            }
        }, verify, new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onVerify();
                BehaviorLog.logClick("com/netease/cc/common/ui/DialogHelper", "onClick", "112", view);
            }
        }, true);
    }


    /**
     * Places message in the title slot, clears the body text and shows contentView with two
     * buttons. Outside-touch cancel is always on, and cancelable goes only to setDismissible.
     */
    public static NiftyDialogBuilder showCustomViewDialog(NiftyDialogBuilder dialog, final String message, View contentView, CharSequence positiveText, final OnClickListener posCallback, CharSequence negativeText, OnClickListener negCallback, final boolean cancelable) {

        dialog.setDismissible(cancelable)
                .setTouchOutsideCancelable(true)
                .setDialogTitle(message)
                .setMessage((CharSequence) null)
                .setCustomView(contentView)
                .setPositiveButton(positiveText)
                .setPositiveClickListener(posCallback)
                .setNegativeButton(negativeText)
                .setNegativeClickListener(negCallback);
        dialog.show();
        return dialog;
    }

    /**
     * Returns a 300 by 120 dp TextView, centred in a FrameLayout parent, with centred 16sp text, 2
     * dp of extra line spacing and a 1.5 spacing multiplier. It is created on the current
     * activity, so one must exist.
     */
    public static View createMessageView(String text) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(AppContext.getInstance(), 300), DisplayUtils.dpToPx(AppContext.getInstance(), 120));
        TextView textView = new TextView(AppContext.getInstance().currentActivity);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLineSpacing(DisplayUtils.dpToPx(AppContext.getInstance(), 2), 1.5f);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(16);
        textView.setTextColor(AppResHelper.getColor(R.color.color_333333));
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }


    //弹出不可取消的dialog
    public static void showNonCancelableDialog(String message, String descrip) {
        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(AppContext.getInstance().currentActivity);
        DialogHelper.showTitledDialog(dialog, null, message, descrip, new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                BehaviorLog.logClick("com/netease/cc/common/ui/DialogHelper", "onClick", "187", view);
            }
        }, false);
        dialog.setCancelable(false);
    }

    /**
     * Resolves resId to text through AppResHelper, then delegates; the result is likewise not yet
     * shown.
     */
    public static NiftyDialogBuilder showDialogByResId(Context context, int resId, ResultCallback callback) {
        String content = AppResHelper.getString(resId);
        return showDialogWithCallback(context, content, callback);
    }

    /**
     * Builds a dialog with no title whose positive button reports true and negative button reports
     * false to callback, which may be null, before dismissing. The builder is returned without
     * show, so callers must show it themselves.
     */
    public static NiftyDialogBuilder showDialogWithCallback(Context context, String content, final ResultCallback callback) {
        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(context);
        dialog.setDialogTitle(null).setMessage(content).setPositiveClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onResult(true);
                }
                dialog.dismiss();
                BehaviorLog.logClick("com/netease/cc/common/ui/DialogHelper", "onClick", "228", v);
            }
        }).setNegativeClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onResult(false);
                }
                dialog.dismiss();
                BehaviorLog.logClick("com/netease/cc/common/ui/DialogHelper", "onClick", "237", v);
            }
        });
        return dialog;
    }


    /**
     * Performs the same steps as showProgressDialog above, including always requesting
     * outside-touch cancel.
     */
    public static void showProgressDialogWithCancel(final ProgressDialog dialog, String message, boolean cancelable) {
        dialog.enableCancel(cancelable)
                .enableCancelOnTouchOutside(true)
                .setMessage(message);
        dialog.show();
    }


    /**
     * Builds a dismissible, outside-touch-cancelable dialog with fixed title and button-label
     * strings; the button only dismisses.
     */
    public static void showAlertDialog(Context context, String msg) {
        final NiftyDialogBuilder dialog = new NiftyDialogBuilder(context);
        dialog.setDialogTitle("提示")
                .setMessage(msg)
                .setDismissible(true)
                .setTouchOutsideCancelable(true)
                .setPositiveButton("知道了")
                .setPositiveClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        BehaviorLog.logClick("com/netease/cc/common/ui/DialogHelper", "onClick", "270", v);
                    }
                })
                .show();
    }

    public static void showUnregisterDialog(Activity activity, String urs) {
        // Returns without showing anything when the activity is finishing or destroyed, so no
        // dialog is attached to an activity that is going away.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // The positive button opens LoginUnregisteredActivity for urs, and the negative button
        // dismisses; the back key and outside touches also cancel.
        new AlertDialog2.Builder(activity)
                .setMessageRes(R.string.text_cancel_unregister_account)
                .setPositiveText("取消注销")
                .setDefaultPositiveColor()
                .setOnPositiveClickListener((dialog, buttonAction) -> {
                    startUnregisteredActivity(activity, urs, dialog, buttonAction);
                })
                .setNegativeText("关闭")
                .setOnNegativeClickListener((dialog, buttonAction) -> {
                    dismissDialog(dialog, buttonAction);
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .create()
                .show();
    }

    /**
     * Puts urs under the "urs" extra and starts LoginUnregisteredActivity from the given activity.
     */
    private static void startUnregisteredActivity(Activity activity, String urs, ActionDialog dialog, ActionDialog.ButtonAction buttonAction) {
        Intent intent = new Intent(activity, LoginUnregisteredActivity.class);
        intent.putExtra("urs", urs);
        activity.startActivity(intent);
    }

    private static void dismissDialog(ActionDialog dialog, ActionDialog.ButtonAction buttonAction) {
        dialog.dismiss();
    }
}

/*
 * Static UI helpers: toasts, popup windows that dim a window behind them, URL opening, preset
 * NiftyDialogBuilder and ProgressDialog setups, and view utilities that tolerate null. The popup
 * helpers lower a window's alpha while the popup is up and restore it to 1.0 in their dismiss
 * listener. The dialog helpers fill the caller's builder through chained setters, call show and
 * return the same builder.
 */
package com.netease.cc.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;

public class UITools {

    /**
     * 显示小黄条
     *
     * @param context  context
     * @param text     message
     * @param duration Toast.LENGTH_SHORT，Toast.LENGTH_LONG
     */
    public static void showToast(Context context, String text, int duration) {
        // A null context is ignored without error.
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }

    /**
     * 显示小黄条
     *
     * @param context  context
     * @param duration Toast.LENGTH_SHORT，Toast.LENGTH_LONG
     */
    public static void showToastByResId(Context context, int resId, int duration) {
        if (context != null) {
            Toast.makeText(context, resId, duration).show();
        }
    }

    /**
     * Delegates with the login popup animation style.
     */
    public static PopupWindow showPopupWindow(DialogFragment use, View layout, int width, int height, int gravity, int positionX, float backgroundAlpha) {
        return showPopupWindowWithAlpha(use, layout, width, height, gravity, R.style.Popupwindow_Anim_login, positionX, backgroundAlpha);
    }

    /**
     * Sets the hosting dialog window's alpha to backgroundAlpha and shows a focusable,
     * outside-touchable popup over that window's decor view at gravity, with no offset. Returns
     * null without showing anything when the dialog has no window; the fragment must have a
     * dialog, because getDialog is called without a check.
     */
    public static PopupWindow showPopupWindowWithAlpha(final DialogFragment use, View layout, int width, int height, int gravity, int style, int positionX, float backgroundAlpha) {
        if (null == use.getDialog().getWindow()) {
            return null;
        }

        final WindowManager.LayoutParams lp = use.getDialog().getWindow().getAttributes();
        lp.alpha = backgroundAlpha;
        use.getDialog().getWindow().setAttributes(lp);
        PopupWindow popupWindow = new PopupWindow(use.getActivity());
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(style);
        popupWindow.setContentView(layout);
        popupWindow.setBackgroundDrawable(new ColorDrawable(positionX));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads the window's attributes afresh at dismiss time and puts alpha back to
                // fully opaque.
                final WindowManager.LayoutParams lp = use.getDialog().getWindow().getAttributes();
                lp.alpha = 1.0f;
                use.getDialog().getWindow().setAttributes(lp);
            }
        });

        popupWindow.showAtLocation(use.getDialog().getWindow().getDecorView(), gravity, 0, 0);

        return popupWindow;
    }

    /**
     * Halves the source window's alpha while the popup is up. On dismiss it restores the alpha to
     * 1.0 and then calls onDismissListener, which must not be null.
     */
    public static PopupWindow showDimmedPopupWindow(final Activity activity, final Window sourceWindow,
                                                    View contentView, int width, int height, int gravity, final PopupWindow.OnDismissListener onDismissListener) {

        final WindowManager.LayoutParams lp = sourceWindow.getAttributes();
        lp.alpha = 0.5f;
        sourceWindow.setAttributes(lp);

        PopupWindow popupWindow = new PopupWindow(activity);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.Popupwindow_Anim_login);
        popupWindow.setContentView(contentView);

        // A transparent background shows only the content. Together with outside touchability, a
        // non-null background lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(() -> {
            final WindowManager.LayoutParams lp1 = sourceWindow.getAttributes();
            lp1.alpha = 1.0f;
            sourceWindow.setAttributes(lp1);
            onDismissListener.onDismiss();

        });

        popupWindow.showAtLocation(sourceWindow.getDecorView(), gravity, 0, 0);
        return popupWindow;
    }

    /**
     * Starts an activity for the parsed URL with no action set on the intent. Returns false if
     * startActivity throws, for example when nothing handles the URI. newTaskFlag adds
     * FLAG_ACTIVITY_NEW_TASK, which a context that is not an activity needs in order to start one.
     */
    public static boolean openUrl(android.content.Context context, String url, boolean newTaskFlag) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        if (newTaskFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same setup as DialogHelper.showTextDialogWithButtons: cancelable drives both
     * dismiss flags, and the negative button gets the default negative colour.
     */
    public static NiftyDialogBuilder showDialogWithButtonsAndDismiss(NiftyDialogBuilder dialog,
                                                                     final String title,
                                                                     final CharSequence content,
                                                                     final CharSequence positiveText,
                                                                     final View.OnClickListener posCallback,
                                                                     final CharSequence negativeText,
                                                                     View.OnClickListener negCallback,
                                                                     final boolean cancelable) {
        dialog.setDismissible(cancelable)
                .setTouchOutsideCancelable(cancelable)
                .setDialogTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveText)
                .setPositiveClickListener(posCallback)
                .setNegativeButton(negativeText)
                .setNegativeClickListener(negCallback);
        dialog.useDefaultNegativeColor();
        dialog.show();
        return dialog;
    }

    /**
     * Shows a custom view with no title and a single positive button in the default positive
     * colour.
     */
    public static NiftyDialogBuilder showViewDialog(NiftyDialogBuilder dialog,
                                                    final View contentView,
                                                    final CharSequence positiveText,
                                                    final View.OnClickListener posCallback,
                                                    final boolean cancelable) {
        dialog.setDismissible(cancelable)
                .setTouchOutsideCancelable(cancelable)
                .setCustomView(contentView)
                .setDialogTitle((CharSequence) null)
                .setPositiveButton(positiveText)
                .useDefaultPositiveColor()
                .setPositiveClickListener(posCallback);
        dialog.show();
        return dialog;
    }

    /**
     * Always cancelable, with no title and one button labelled from text_confirm; listener is the
     * only click handler set here.
     */
    public static NiftyDialogBuilder showConfirmDialogWithListener(NiftyDialogBuilder dialog,
                                                                   final String content, View.OnClickListener listener) {
        dialog.setDismissible(true)
                .setTouchOutsideCancelable(true)
                .setDialogTitle((CharSequence) null)
                .setMessage(content)
                .setPositiveButton(dialog.getContext().getString(R.string.text_confirm))
                .useDefaultPositiveColor()
                .setPositiveClickListener(listener)
                .show();
        return dialog;
    }

    /**
     * Works like showDialogWithButtonsAndDismiss but leaves both button colours as the builder has
     * them.
     */
    public static NiftyDialogBuilder showDialogWithButtons(NiftyDialogBuilder dialog,
                                                           final String title,
                                                           final CharSequence content,
                                                           final CharSequence positiveText,
                                                           final View.OnClickListener posCallback,
                                                           final CharSequence negativeText,
                                                           View.OnClickListener negCallback,
                                                           final boolean cancelable) {
        dialog.setDismissible(cancelable)
                .setTouchOutsideCancelable(cancelable)
                .setDialogTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveText)
                .setPositiveClickListener(posCallback)
                .setNegativeButton(negativeText)
                .setNegativeClickListener(negCallback)
        ;

        dialog.show();
        return dialog;
    }

    public static NiftyDialogBuilder showSimpleDialog(NiftyDialogBuilder dialog, final String content) {
        // Uses the text_confirm string from the dialog's own context as the button label.
        return showDialogWithConfirm(dialog, content, dialog.getContext().getString(R.string.text_confirm));
    }

    public static NiftyDialogBuilder showDialogWithConfirm(final NiftyDialogBuilder dialog, final String content, String confirmStr) {
        dialog.setDismissible(true)
                .setTouchOutsideCancelable(true)
                .setDialogTitle((CharSequence) null)
                .setMessage(content)
                .setPositiveButton(confirmStr)
                .useDefaultPositiveColor()
                .setPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        BehaviorLog.logClick("com/netease/cc/common/ui/UITools", "onClick", "219", v);
                    }
                })
                .show();
        return dialog;
    }

    public static void showProgressDialog(final ProgressDialog dialog, String message, boolean cancelable) {
        // Unlike DialogHelper.showProgressDialog, outside-touch cancel follows cancelable here.
        dialog.enableCancel(cancelable)
                .enableCancelOnTouchOutside(cancelable)
                .setMessage(message)
                .show();
    }

    /** Called by the base screens under this name: same as showProgressDialog. */
    public static void showDialog(ProgressDialog dialog, String message, boolean cancelable) {
        showProgressDialog(dialog, message, cancelable);
    }

    public static NiftyDialogBuilder showViewDialogWithTwoButtons(NiftyDialogBuilder dialog,
                                                                  final View contentView,
                                                                  final CharSequence positiveText,
                                                                  final View.OnClickListener posCallback,
                                                                  final CharSequence negativeText,
                                                                  View.OnClickListener negCallback,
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
     * Returns the pixel width of the text drawn with the view's own paint, so its text size and
     * typeface apply; returns 0 for a null view.
     */
    public static float measureTextWidth(TextView tv, String text) {
        if (tv == null) {
            return 0;
        }
        return tv.getPaint().measureText(text);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        // View.setBackground exists from API 16 (JELLY_BEAN) onward; older releases use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setViewVisibility(View v, int visibility) {
        // Does nothing for a null view or an unchanged visibility.
        if (v == null || v.getVisibility() == visibility) {
            return;
        }
        // Only a change to GONE clears the view's animation first; INVISIBLE leaves any animation
        // in place.
        if (visibility == View.GONE) {
            v.clearAnimation();
        }
        v.setVisibility(visibility);
    }
}

package com.netease.cc.utils;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The dialog helpers of {@link DialogUtil} under the names some dialogs use.
 */
public class DialogFactory extends DialogUtil {

    public static Dialog create(Activity activity, int requestedOrientation, boolean canceledOnTouchOutside) {
        return createDialog(activity, requestedOrientation, canceledOnTouchOutside);
    }

    public static void showDialog(Activity activity, FragmentManager fragmentManager, DialogFragment dialog) {
        showFragmentDialog(activity, fragmentManager, dialog);
    }
}

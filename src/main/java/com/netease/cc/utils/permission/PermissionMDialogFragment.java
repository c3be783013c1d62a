/*
 * Runs a system permission request from an invisible dialog fragment and reports whether the
 * permission is now held. show accepts only a FragmentActivity: it puts the toast text in the
 * arguments, stores the result callback and ROM interpreter in static fields shared by every
 * instance, and shows the fragment through DialogUtil. onCreate asks the interpreter to start the
 * request. The answer comes back through onActivityResult or onRequestPermissionsResult, or
 * through onPermissionError when the request throws or no interpreter is set. Each of these passes
 * the interpreter's hasPermission result to the callback, marks the permission as requested in
 * LiveState and dismisses. onDismiss then clears the callback.
 */
package com.netease.cc.utils.permission;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.ToastUtil;
import com.netease.cc.utils.DeviceInfo;
import com.netease.cc.utils.StatReporter;
import com.netease.cc.utils.dialog.DialogUtil;
import com.netease.cc.utils.permission.rom.PermissionRomInterpreter;
import com.netease.ccrecordlive.state.LiveState;

public final class PermissionMDialogFragment extends DialogFragment
{
    public interface Callback
    {
        void onComplete();
    }

    public interface ResultCallback
    {
        void onResult(Boolean result);
    }

    /**
     * Static, so a second show replaces the callback and interpreter for any instance still open.
     */
    private static ResultCallback resultCallback;
    private static PermissionRomInterpreter romInterpreter;

    public static void show(Context context, ResultCallback resultCallback, String toastStr,
                            PermissionRomInterpreter romInterpreter)
    {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) context;

        PermissionMDialogFragment dialogFragment = new PermissionMDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_TOAST_STR", toastStr);
        dialogFragment.setArguments(bundle);
        PermissionMDialogFragment.setResultCallback(resultCallback);
        PermissionMDialogFragment.setRomInterpreter(romInterpreter);

        DialogUtil.showDialog(fragmentActivity,
                fragmentActivity.getSupportFragmentManager(),
                dialogFragment);
    }

    public static void setResultCallback(ResultCallback callback)
    {
        resultCallback = callback;
    }

    public static void setRomInterpreter(PermissionRomInterpreter permissionRomInterpreter)
    {
        romInterpreter = permissionRomInterpreter;
    }

    public void onPermissionError(Exception e, int exceptionType)
    {
        // Reported when no exception is given, which is the missing-interpreter case (type 4) from
        // onCreate.
        String exceptionMessage = "PermissionMDialogFragment:PermissionRomInterpreterImpl is null";
        if (e != null) {
            e.printStackTrace();
            Log.e("PermissionMUtil", "deviceName=" + DeviceInfo.getDeviceName() + "deviceVersion=" + DeviceInfo.getDeviceVersion() + "\nexceptionMessage=" +
                    e.getMessage(), true);
            exceptionMessage = e.getMessage();
        }
        ToastUtil.show(getContext(), "请去系统设置中打开悬浮窗权限以获得良好的用户体验", 1);
        StatReporter.reportPermissionError(getContext(), exceptionType, exceptionMessage, DeviceInfo.getDeviceName(), DeviceInfo.getDeviceVersion());
        if (resultCallback != null) {
            // With no interpreter the result is false; otherwise the interpreter checks the
            // permission directly.
            resultCallback.onResult(romInterpreter != null ? romInterpreter.hasPermission(getContext()) : false);
        }
        LiveState.setPermissionRequested(true);
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCallback != null) {
            resultCallback.onResult(romInterpreter.hasPermission(getContext()));
        }
        LiveState.setPermissionRequested(true);
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (romInterpreter != null) {
            // Error types: 1 means no activity could handle the request, 2 an illegal state, 3 any
            // other exception, and 4 no interpreter.
            try {
                romInterpreter.requestPermission(PermissionMDialogFragment.this);
            } catch (ActivityNotFoundException e) {
                onPermissionError(e, 1);
            } catch (IllegalStateException e) {
                onPermissionError(e, 2);
            } catch (Exception e) {
                onPermissionError(e, 3);
            }
        } else {
            onPermissionError(null, 4);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A translucent theme and a 0 by 0 window keep the dialog invisible; the fragment exists
        // only to start the request and receive its result.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(0, 0);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Clears only the static callback, so later results are not delivered; the interpreter
        // stays set until the next show.
        resultCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (resultCallback != null) {
            resultCallback.onResult(romInterpreter.hasPermission(getContext()));
        }
        LiveState.setPermissionRequested(true);
        dismiss();
    }
}

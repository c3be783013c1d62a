/*
 * Checks the camera and microphone permissions, asks for the missing ones under REQUEST_CODE, and
 * when they are refused shows a dialog that leads to the app's settings page. checkAndPrompt
 * starts the flow; the activity must pass its onRequestPermissionsResult on to onRequestResult,
 * which handles only answers that carry REQUEST_CODE. Either method may end in the same denied
 * dialog, whose buttons call back the caller's retry or cancel.
 */
package com.netease.glfacedetect.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.netease.glfacedetect.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera and microphone permissions that face capture needs.
 */
public class PermissionHelper {

    public static final int REQUEST_CODE = 0x6c66;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static boolean hasPermission(Context context, String permission) {
        // Before 6.0, permissions are granted at install, so every permission counts as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when both permissions are granted. Otherwise the missing ones are requested (the answer
     * comes to the activity's onRequestPermissionsResult) and false is returned; with showDialog
     * the denied dialog is shown instead of asking again.
     */
    public static boolean checkAndPrompt(Activity activity, boolean showDialog, View.OnClickListener retry, View.OnClickListener cancel) {
        // Only the missing permissions are requested; when both are missing, the array holds
        // CAMERA and then RECORD_AUDIO.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (showDialog) {
            showDeniedDialog(activity, retry, cancel);
        } else {
            // The request returns at once, so false here does not yet mean denied; the outcome
            // arrives later through onRequestResult.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
        return false;
    }

    /**
     * Runs onGranted when every asked permission was granted; otherwise, with showDialogOnDenied,
     * shows a dialog whose buttons run retry (go to the settings and try again) or cancel.
     */
    public static void onRequestResult(Activity activity, int requestCode, String[] permissions, int[] grantResults,
                                       Runnable onGranted, boolean showDialogOnDenied,
                                       View.OnClickListener retry, View.OnClickListener cancel) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A null or empty result array, which the platform gives when the request is interrupted,
        // counts as denied, and a single non-granted entry is enough to deny all.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            if (onGranted != null) {
                onGranted.run();
            }
        } else if (showDialogOnDenied) {
            showDeniedDialog(activity, retry, cancel);
        }
    }

    private static void showDeniedDialog(final Activity activity, final View.OnClickListener retry, final View.OnClickListener cancel) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("权限申请");
        dialog.setContent("人脸识别需要相机和麦克风权限，请在设置中开启后重试");
        dialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancel != null) {
                    cancel.onClick(v);
                }
            }
        });
        dialog.setRightButton("去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // startActivity throws when no activity handles the intent; the exception is
                // logged, and retry still runs.
                try {
                    android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            android.net.Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (retry != null) {
                    retry.onClick(v);
                }
            }
        });
        // Neither back nor a touch outside closes the dialog, so it closes only through one of its
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}

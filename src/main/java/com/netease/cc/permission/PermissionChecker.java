/*
 * Static permission helpers. The has* methods only query grants, mostly through hasPermissions;
 * the checkOrRequest-style public methods differ only in the permission list and start flag they
 * pass to the private checkOrRequest, which finds what is missing, maps each missing permission to
 * its code in PermissionConfig.permissionCodes, and shows a non-cancelable tip whose button
 * launches PermissionActivity. Overlay permission goes through RomPermissionManager instead, for
 * both the check and the settings page.
 */
package com.netease.cc.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.netease.cc.common.log.Log;
import com.netease.cc.cui.dialog.AlertDialog2;
import com.netease.cc.lifecycle.DialogListener;
import com.netease.cc.permission.rom.RomPermissionManager;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests.
 * The check-or-request calls return true when every permission is already held. Otherwise they
 * show the tip, whose button asks through PermissionActivity, and return false; the answer comes
 * back as a PermissionEvent carrying reqHash.
 */
public class PermissionChecker {

    private static final String TAG = "PermissionChecker";

    public static boolean hasStoragePermission(Context context) {
        // Checks only the write-storage permission, one direct checkSelfPermission call.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermissions(context, new String[]{Manifest.permission.CAMERA});
    }

    public static boolean hasLocationPermission(Context context) {
        return hasPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 悬浮窗权限（按ROM判断）
     */
    public static boolean hasOverlayPermission(Context context) {
        // A new manager for each call, which picks the handler for the current ROM.
        return new RomPermissionManager().checkPermission(context);
    }

    public static boolean canDrawOverlays(Activity activity) {
        return hasOverlayPermission(activity);
    }

    /**
     * 启动时必备的权限（存储、电话状态）是否还有未获得的
     */
    public static boolean needRequestPermission() {
        // Uses the application context, so it can run before any Activity exists.
        return !hasPermissions(AppContext.getInstance(), PermissionConfig.defaultPermissions);
    }

    /**
     * App-op check for ROMs that keep the float-window grant as an app-op below Android M
     * (op 24: OP_SYSTEM_ALERT_WINDOW). AppOpsManager.checkOp(int, int, String) is hidden, so it is
     * called by reflection; a failure counts as not granted.
     */
    public static boolean checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            // The hidden method returns an int, boxed by invoke and unboxed here; MODE_ALLOWED is
            // the only mode counted as granted.
            int mode = (Integer) method.invoke(manager, op, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e(TAG, "checkOp " + op + " failed: " + e, false);
            return false;
        }
    }

    /**
     * 启动页申请必备权限；onContinue 在提示框按钮点击后执行（无论之后是否授权）
     */
    public static boolean checkAndRequest(Activity activity, boolean isAppStart, int reqHash, String tip,
                                          View.OnClickListener onContinue) {
        // isAppStart and onContinue are passed through; the other public request methods always
        // pass false and null.
        return checkOrRequest(activity, isAppStart, reqHash, tip, PermissionConfig.defaultPermissions, onContinue);
    }

    public static boolean checkCameraPermission(Activity activity, int reqHash, String tip) {
        return checkOrRequest(activity, reqHash, tip);
    }

    /**
     * 相机权限
     */
    public static boolean checkOrRequest(Activity activity, int reqHash, String tip) {
        return checkOrRequest(activity, false, reqHash, tip, new String[]{Manifest.permission.CAMERA}, null);
    }

    /**
     * 麦克风权限
     */
    public static boolean checkPermission(Activity activity, int reqHash, String tip) {
        return checkOrRequest(activity, false, reqHash, tip, new String[]{Manifest.permission.RECORD_AUDIO}, null);
    }

    /**
     * 相机与定位权限（局域网投屏扫码）
     */
    public static boolean requestPermissions(Activity activity, int reqHash, String tip) {
        return checkOrRequest(activity, false, reqHash, tip,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, null);
    }

    /**
     * Shows the tip; its button opens the ROM's float-window settings through PermissionActivity,
     * whose return reports to resultCallback. Cancelling the tip (back key) calls finishCallback.
     */
    public static void requestOverlayPermission(final Context context, final String tip, String positive,
                                                final PermissionActivity.ResultCallback resultCallback,
                                                final PermissionActivity.FinishCallback finishCallback) {
        // The null title is cast so the CharSequence overload of setTitle is chosen.
        AlertDialog2 dialog = new AlertDialog2.Builder(context)
                .setTitle((CharSequence) null)
                .setMessage(tip)
                .setPositiveText(positive)
                .setOnPositiveClickListener((clickedDialog, action) ->
                        PermissionActivity.launchWithCallback(context, resultCallback, tip, new RomPermissionManager()))
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .create();
        // Only cancelling runs finishCallback; pressing the button does not, and its outcome
        // reaches resultCallback instead.
        dialog.setOnCancelListener(d -> {
            if (finishCallback != null) {
                finishCallback.onFinish();
            }
        });
        dialog.show();
    }

    private static boolean checkOrRequest(final Activity activity, final boolean isAppStart, final int reqHash,
                                          String tip, String[] permissions, final View.OnClickListener onContinue) {
        // With no Activity no tip can be shown, so false is returned at once.
        if (activity == null) {
            return false;
        }
        final List<String> missing = new ArrayList<>();
        // Permissions are checked one at a time so that only the missing ones are requested; for
        // CAMERA plus ACCESS_FINE_LOCATION with the camera already held, missing holds just the
        // location permission.
        for (String permission : permissions) {
            if (!hasPermissions(activity, new String[]{permission})) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        final String[] requestPermissions = missing.toArray(new String[0]);
        final int[] requestCodes = new int[requestPermissions.length];
        for (int i = 0; i < requestPermissions.length; i++) {
            // Every permission that can be requested here needs an entry in permissionCodes,
            // because the looked-up Integer is unboxed into the int array.
            requestCodes[i] = PermissionConfig.permissionCodes.get(requestPermissions[i]);
        }
        AlertDialog2 dialog = new AlertDialog2.Builder(activity)
                .setTitle(activity.getString(R.string.text_open_permission))
                .setMessage(tip)
                .setPositiveText(activity.getString(R.string.txt_permission_go_on))
                .setOnPositiveClickListener((clickedDialog, action) -> {
                    // The system request starts first; onContinue then runs whatever the user
                    // answers, and receives the tip's positive button view.
                    PermissionActivity.launchForRequest(activity, reqHash, isAppStart, requestPermissions, requestCodes);
                    if (onContinue != null) {
                        onContinue.onClick(clickedDialog.findViewById(com.netease.cc.cui.R.id.actionPositive));
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create();
        dialog.show();
        // Hands the shown dialog to an Activity that tracks its dialogs.
        if (activity instanceof DialogListener) {
            ((DialogListener) activity).onDialogAction(dialog);
        }
        // false also means the answer is still to come, as a PermissionEvent.
        return false;
    }
}

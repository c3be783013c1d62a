package com.netease.cc.permission.runtime.request;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.cc.permission.request.RequestHost;

/**
 * 运行时权限申请：一次系统请求申请尚未获得的权限，结果按权限顺序逐个回调给 listener。
 * 宿主 Activity 需在 onRequestPermissionsResult 中调用 {@link #onRequestPermissionsResult}。
 */
public class PermissionRequester {

    /**
     * Request code of the system request; the app's own codes (PermissionConfig) go to the
     * listener.
     */
    private static final int SYSTEM_REQUEST_CODE = 0x5e;

    // 等待系统结果的请求，一次只有一个
    private static PermissionRequester pending;

    private final Activity activity;
    private String[] permissions = new String[0];
    private int[] requestCodes = new int[0];
    private RequestHost.ResultListener listener;
    private boolean required = true;
    private RequestHost.GrantCallback rationaleCallback;
    private int requestType = -1;
    private RequestHost.ActivityResultCallback pageIntentCallback;
    private boolean silent;
    private boolean[] asked;

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * One code per permission, in the same order.
     */
    public PermissionRequester requestCodes(int[] requestCodes) {
        this.requestCodes = requestCodes;
        return this;
    }

    public PermissionRequester listener(RequestHost.ResultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Not required: a permission the user refused before but may still be asked for is handed to
     * the rationale callback instead of being asked again.
     */
    public PermissionRequester required(boolean required) {
        this.required = required;
        return this;
    }

    public PermissionRequester rationaleCallback(RequestHost.GrantCallback callback) {
        this.rationaleCallback = callback;
        return this;
    }

    /**
     * 0: a permission refused for good is handed to the page-intent callback with the intent of
     * the app's settings page.
     */
    public PermissionRequester requestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public PermissionRequester pageIntentCallback(RequestHost.ActivityResultCallback callback) {
        this.pageIntentCallback = callback;
        return this;
    }

    /**
     * Asks without reporting any result.
     */
    public PermissionRequester silent() {
        this.silent = true;
        return this;
    }

    public void request() {
        asked = new boolean[permissions.length];
        int askCount = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (!isGranted(permissions[i]) && !handsToRationale(permissions[i])) {
                asked[i] = true;
                askCount++;
            }
        }
        if (askCount == 0) {
            pending = null;
            report(new int[0]);
            return;
        }
        String[] toAsk = new String[askCount];
        for (int i = 0, j = 0; i < permissions.length; i++) {
            if (asked[i]) {
                toAsk[j++] = permissions[i];
            }
        }
        pending = this;
        ActivityCompat.requestPermissions(activity, toAsk, SYSTEM_REQUEST_CODE);
    }

    /**
     * Drops the request waiting for its result; a result arriving later is ignored.
     */
    public static void clear() {
        pending = null;
    }

    /**
     * grantResults are those of the permissions this request asked for, in their order.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        PermissionRequester request = pending;
        if (request == null || request.activity != activity || requestCode != SYSTEM_REQUEST_CODE) {
            return;
        }
        pending = null;
        request.report(grantResults);
    }

    private void report(int[] grantResults) {
        if (silent || listener == null) {
            return;
        }
        for (int i = 0, j = 0; i < permissions.length; i++) {
            int code = i < requestCodes.length ? requestCodes[i] : i;
            boolean granted;
            if (asked[i]) {
                // A result cut short (the request was interrupted) counts as denied.
                granted = j < grantResults.length && grantResults[j] == PackageManager.PERMISSION_GRANTED;
                j++;
            } else {
                granted = isGranted(permissions[i]);
            }
            if (granted) {
                listener.onPermissionGranted(code);
            } else if (!asked[i]) {
                // 之前被拒绝、仍可再次申请：交给自定义说明处理
                listener.onPermissionRationale(code);
                rationaleCallback.onCustomRationale(code);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                listener.onPermissionRationale(code);
                listener.onPermissionDenied(code);
            } else {
                // 被永久拒绝：只能去设置页打开
                if (requestType == 0 && pageIntentCallback != null) {
                    pageIntentCallback.onPageIntent(code, createSettingsIntent());
                }
                listener.onPermissionDenied(code);
            }
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean handsToRationale(String permission) {
        return !required && rationaleCallback != null
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private Intent createSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }
}

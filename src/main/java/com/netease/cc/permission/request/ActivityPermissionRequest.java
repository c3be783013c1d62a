/*
 * Wraps an Activity as the host of a single-permission request and sends the platform permission
 * dialog for it in three variants that the base class can choose from. Each variant asks for one
 * permission, from getPermission, under getRequestCode. The platform reports the outcome to the
 * Activity's own permission-result callback, not to this object. requestPermissionsWithRationale
 * may show an interpreter's rationale first, and requestPermissionsDirect hands the whole request
 * to an attached GrantCallback instead of asking the system.
 */
package com.netease.cc.permission.request;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class ActivityPermissionRequest extends BasePermissionRequest implements PermissionRequest {

    /**
     * The Activity is both the host returned by getHost and the target of every ActivityCompat
     * call in this class; it is fixed at construction.
     */
    private final Activity activity;

    public ActivityPermissionRequest(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object getHost() {
        return activity;
    }

    @Override
    void requestPermissions() {
        // Plain variant: no rationale check is made, so the dialog is requested straight away.
        ActivityCompat.requestPermissions(getActivity(), new String[] {getPermission()}, getRequestCode());
    }

    @Override
    @SuppressLint("NewApi")
    void requestPermissionsWithRationale() {
        int requestCode = getRequestCode();
        // Both branches end in the same system request; this check only decides whether the
        // interpreter's explanation is offered first.
        if (getActivity().shouldShowRequestPermissionRationale(getPermission())) {
            Object host = getHost();
            // The interpreter is looked up by the host's class name. It shows the rationale only
            // once per request code.
            if (!getInterpreter(host.getClass().getName()).hasShownRationale(getActivity(), requestCode)) {
                getInterpreter(host.getClass().getName()).showRationale(getActivity(), requestCode);
            }
            ActivityCompat.requestPermissions(getActivity(), new String[] {getPermission()}, requestCode);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[] {getPermission()}, requestCode);
        }
    }

    @Override
    void requestPermissionsDirect() {
        RequestHost.GrantCallback grantCallback = getGrantCallback();
        int requestCode = getRequestCode();

        if (grantCallback != null) {
            grantCallback.onCustomRationale(requestCode);
        } else {
            String permission = getPermission();
            // onPermissionRationale fires when the platform says a rationale should be shown. The
            // system request below is sent in both cases.
            boolean granted = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            // True when the platform advises explaining the permission, typically after the user
            // has denied it once without choosing not to be asked again.
            if (granted) {
                RequestHost.ResultListener listener = getListener();
                if (listener != null) {
                    listener.onPermissionRationale(requestCode);
                }
            }
            ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
        }
    }

    @Override
    public Activity getActivity() {
        // getHost returns the constructor's Activity, so this cast cannot fail.
        return (Activity) getHost();
    }
}

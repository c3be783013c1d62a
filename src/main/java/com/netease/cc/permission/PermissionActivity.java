/*
 * Runs permission requests in a screen-filling activity and reports how they end. The
 * permission-type extra picks one of two flows. In the float-window flow, the static
 * PermissionInterpreter gets this activity. When the system returns, the interpreter's
 * checkPermission result goes to the static ResultCallback. In the runtime flow, the permission
 * and request-code arrays are validated and PermissionRequester is driven; its listener callbacks
 * end in finishGranted or finishDenied. Those two post a PermissionEvent, write PermissionStore
 * flags and finish. launchWithCallback sets the static callback and interpreter before the
 * activity starts, and the float flow reads both.
 */
package com.netease.cc.permission;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.permission.interpreter.PermissionInterpreter;
import com.netease.cc.permission.runtime.request.PermissionRequester;
import com.netease.cc.permission.request.RequestHost;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.config.PermissionStore;

import org.greenrobot.eventbus.EventBus;

/**
 * 透明的权限申请界面，负责悬浮窗权限和运行时权限的申请及结果分发
 */
public final class PermissionActivity extends BaseFragmentActivity {

    private static final String TAG = "PermissionActivity";

    private static final String INTENT_KEY_TOAST_STR = "INTENT_KEY_TOAST_STR";
    /**
     * Extra keys that carry launch arguments from the static launch methods to handleIntent.
     */
    private static final String PERMISSION_TYPE = "permission_type";
    private static final String REQUEST_HASHCODE = "req_hash_code";
    private static final String IS_APP_START_PERMISSION = "permission_is_appstart";
    private static final String REQUEST_PERMISSIONS = "request_permissions";
    private static final String REQUEST_CODE = "request_code";

    /**
     * These values match the codes PermissionConfig.permissionCodes assigns; storage (0) and phone
     * state (2) appear below only as bare literals.
     */
    private static final int LOCATION_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 3;
    private static final int RECORD_AUDIO_REQUEST_CODE = 4;
    private static final int CALENDAR_WRITE_REQUEST_CODE = 5;
    private static final int CALENDAR_READ_REQUEST_CODE = 6;

    /**
     * Static so the launcher can hand it over without putting it in the Intent;
     * finishRequestWithCallback clears it after reporting once.
     */
    private static ResultCallback resultCallback;

    /**
     * Read by runPermissionInterpreter and by the result checks; if it is null, the float flow
     * ends through reportError with type 4.
     */
    private static PermissionInterpreter permissionInterpreter;

    // 请求悬浮窗权限
    private final static int PERMISSION_TYPE_FLOAT_WINDOW = 0;
    // 申请6.0次平台权限
    private static final int PERMISSION_TYPE_APPLY_6_CALENDAR = 1;

    /**
     * Set to this activity in handleIntent; reportError and finishRequestWithCallback use it for
     * toasts, reports and the final permission check.
     */
    public Context mContext;

    //存储当前需要处理的权限类型
    private int mPermissionsType = -1;
    //存储当前需要处理的权限hash
    private long mReqHashCode = -1;

    /**
     * Parallel arrays: the code at index i belongs to the permission at index i, and handleIntent
     * requires equal, non-zero lengths before requesting.
     */
    String[] mRequestPermissions = null;
    int[] mRequestCodes = null;

    NiftyDialogBuilder requestDialog;
    NiftyDialogBuilder rationaleDialog;
    /**
     * While non-null it marks that the open-settings prompt is up; the delayed denial runnables
     * check it and skip finishing, leaving the dialog's buttons to end the flow.
     */
    NiftyDialogBuilder openSettingDialog;
    private final boolean enabled = false;

    /**
     * Set on any denial in the multi-permission request; it decides whether a later custom
     * rationale ends the flow or re-requests that one permission.
     */
    private boolean multiDenied = false;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the 200 ms runnables
     * below run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Stores the callback and interpreter statically before starting. No REQUEST_CODE extra is
     * put, so handleIntent takes the runPermissionInterpreter branch.
     */
    public static void launchWithCallback(Context context,
                                          ResultCallback callback,
                                          String toastStr,
                                          PermissionInterpreter interpreter) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(INTENT_KEY_TOAST_STR, toastStr);
        intent.putExtra(PERMISSION_TYPE, PERMISSION_TYPE_FLOAT_WINDOW);
        PermissionActivity.setResultCallback(callback);
        PermissionActivity.setPermissionInterpreter(interpreter);
        context.startActivity(intent);

    }

    /**
     * Callers must pass a reqHashCode other than -1 and non-empty arrays of equal length, or the
     * activity finishes at once as denied. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK for
     * startActivity.
     */
    public static void launchForRequest(Context context, long reqHashCode, boolean isAppStart, String[] requestPermission, int[] requestCode) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(REQUEST_HASHCODE, reqHashCode);
        intent.putExtra(PERMISSION_TYPE, PERMISSION_TYPE_APPLY_6_CALENDAR);
        intent.putExtra(IS_APP_START_PERMISSION, isAppStart);
        intent.putExtra(REQUEST_PERMISSIONS, requestPermission);
        intent.putExtra(REQUEST_CODE, requestCode);
        if(!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Receives the interpreter's checkPermission result when the float-window flow ends.
     */
    public interface ResultCallback {
        void onResult(Boolean isHandleSucceed);
    }

    public interface FinishCallback {
        void onFinish();
    }

    public static void setResultCallback(ResultCallback callback) {
        PermissionActivity.resultCallback = callback;
    }

    public static void setPermissionInterpreter(PermissionInterpreter pi) {
        permissionInterpreter = pi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is MATCH_PARENT for both width and height, so the window covers the screen.
        getWindow().setLayout(-1, -1);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so without setIntent a re-delivered launch would process
        // the old extras again.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        mContext = this;
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // A missing type extra gives -1, which falls into the default branch and finishes without
        // posting any event.
        mPermissionsType = intent.getIntExtra(PERMISSION_TYPE, -1);
        switch (mPermissionsType) {
            case PERMISSION_TYPE_FLOAT_WINDOW:
                // When request codes are present, the settings prompt opens straight away for the
                // first code; otherwise the interpreter handles the float-window request.
                mRequestCodes = intent.getIntArrayExtra(REQUEST_CODE);
                if (mRequestCodes != null && mRequestCodes.length > 0) {
                    showOpenPermissionDialog(mRequestCodes[0], null);
                } else {
                    runPermissionInterpreter();
                }
                break;
            case PERMISSION_TYPE_APPLY_6_CALENDAR:
                // Defaults to true, so an invalid launch without this extra posts its denial with
                // finished = true.
                boolean isAppStart = intent.getBooleanExtra(IS_APP_START_PERMISSION, true);
                mRequestPermissions = intent.getStringArrayExtra(REQUEST_PERMISSIONS);
                mRequestCodes = intent.getIntArrayExtra(REQUEST_CODE);
                mReqHashCode = intent.getLongExtra(REQUEST_HASHCODE, -1);

                // Each invalid-input case ends as a denial. For example, permissions {CAMERA,
                // RECORD_AUDIO} with codes {3} fail the length check and finish denied.
                if (mReqHashCode == -1) {
                    dispatchAppStart(isAppStart);
                    return;
                }
                if (mRequestPermissions == null || mRequestPermissions.length <= 0) {
                    dispatchAppStart(isAppStart);
                    return;
                }
                if (mRequestCodes == null || mRequestCodes.length <= 0 || mRequestPermissions.length != mRequestCodes.length) {
                    dispatchAppStart(isAppStart);
                    return;
                }
                handleRequest(isAppStart, mRequestPermissions, mRequestCodes);
                break;
            default:
                // Unknown type: drops any pending requester state and closes without a result.
                PermissionRequester.clear();
                finish();
                break;
        }
    }

    /**
     * 请求参数无效时按拒绝结束
     */
    private void dispatchAppStart(boolean isAppStart) {

        finishDenied(isAppStart);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialogs();
    }

    /**
     * Also called from handleRequest, so a stale openSettingDialog from an earlier intent can't
     * suppress the delayed denial finish.
     */
    private void dismissDialogs(){
        if(requestDialog != null) {
            requestDialog.dismiss();
            requestDialog = null;
        }

        if(rationaleDialog != null) {
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }

        if(openSettingDialog != null) {
            openSettingDialog.dismiss();
            openSettingDialog = null;
        }
    }

    /**
     * 启动时请求必备权限，否则按数量请求非必备权限
     */
    private void handleRequest(boolean isAppStart, String[] requestPermissions, int[] requestCodes) {
        // Clears dialogs from any earlier request before starting this one, because
        // openSettingDialog being non-null changes how denials finish.
        dismissDialogs();
        if (isAppStart) {
            requestRequiredPermissions(requestPermissions, requestCodes);
        } else {
            requestPermissionsByCount(requestPermissions, requestCodes);
        }
    }

    /**
     * 请求必备权限
     */
    private void requestRequiredPermissions(String[] requestPermissions, int[] requestCodes) {

        // Only the callback for the last request code ends the flow. With codes {0, 2}, a grant
        // for 0 only records state. A grant for 2 finishes granted if both permissions are held,
        // otherwise denied. A denial for 2 finishes denied, and a denial for 0 only records state.
        PermissionRequester.with(this)
                .permissions(requestPermissions)
                .requestCodes(requestCodes)
                .listener(new RequestHost.ResultListener() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        // 最后一个权限申请通过，判断是否都申请了权限，都申请了权限传递true，否则传递false
                        if (requestCode == requestCodes[requestPermissions.length - 1]) {
                            if (PermissionChecker.hasPermissions(PermissionActivity.this, requestPermissions)) {
                                finishGranted(true);
                            } else {
                                finishDenied(true);
                            }
                        }
                        // The storage-success flag is set on its own grant, whether or not the
                        // others are granted.
                        if (requestCode == 0) {
                            PermissionStore.setStoragePermissionsApplySuccess(true);
                        }
                        updatePermissionState(requestCode, true);
                        Log.warn(TAG, "多个启动权限允许 code:" + requestCode, true);
                    }


                    @Override
                    public void onPermissionDenied(int requestCode) {
                        updatePermissionState(requestCode, false);

                        // 最后一个权限申请被拒绝时结束
                        if (requestCode == requestCodes[requestPermissions.length - 1]) {
                            finishDenied(true);
                        }

                        Log.warn(TAG, "多个启动权限禁止 code:" + requestCode, true);
                    }

                    @Override
                    public void onPermissionRationale(int requestCode) {
                        Log.warn(TAG, "多个启动权限 rationale code:" + requestCode, true);
                    }
                })
                .request();
    }

    private void requestPermissionsByCount(String[] requestPermissions, int[] requestCodes) {
        // handleIntent has already guaranteed at least one entry, so index 0 is always present
        // here.
        if (requestPermissions.length > 1) {
            requestOptionalPermissions(requestPermissions, requestCodes);
        } else {
            requestSinglePermission(requestPermissions[0], requestCodes[0]);
        }
    }

    /**
     * 请求单一权限
     */
    private void requestSinglePermission(String permission, int requestCode) {
        // A grant finishes at once with finished = false. A denial waits 200 ms so that a settings
        // prompt opened by onPageIntent can take over.
        PermissionRequester.with(this)
                .permissions(new String[]{permission})
                .requestCodes(new int[]{requestCode})
                .listener(new RequestHost.ResultListener() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        finishGranted(false);
                        Log.warn(TAG, "单个非必备权限允许 code:" + requestCode, true);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the settings prompt appeared during the delay, its buttons
                                // end the flow instead.
                                if (openSettingDialog == null) {
                                    finishDenied(false);
                                }
                            }
                        }, 200);
                        Log.warn(TAG, "单个非必备权限禁止 code:" + requestCode, true);
                    }

                    @Override
                    public void onPermissionRationale(int requestCode) {
                        Log.warn(TAG, "单个非必备权限Rationale code:" + requestCode, true);
                    }
                })
                .requestType(0)
                .pageIntentCallback(new RequestHost.ActivityResultCallback() {
                    @Override
                    public void onPageIntent(int requestCode, Intent intent) {
                        // Asks the user whether to open the settings page given by this intent;
                        // the prompt's buttons decide how the activity ends.
                        showOpenPermissionDialog(requestCode, intent);
                        Log.warn(TAG, "单个非必备权限 pageIntent code:" + requestCode, false);
                    }
                })
                .request();
    }

    /**
     * 请求多个非必备权限
     */
    private void requestOptionalPermissions(String[] requestPermissions, int[] requestCodes) {
        // A grant finishes only once every requested permission is held, so partial grants wait
        // for further callbacks. Any denial schedules a denied finish after 200 ms.
        PermissionRequester.with(this)
                .permissions(requestPermissions)
                .required(false)
                .requestCodes(requestCodes)
                .listener(new RequestHost.ResultListener() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        if (PermissionChecker.hasPermissions(PermissionActivity.this, requestPermissions)) {
                            finishGranted(false);
                        }
                        Log.warn(TAG, "多个非必备权限允许 code:" + requestCode, true);
                    }

                    @Override
                    public void onPermissionDenied(int requestCode) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (openSettingDialog == null) {
                                    finishDenied(false);
                                }
                            }
                        }, 200);
                        // Set after scheduling the runnable, but the runnable runs 200 ms later,
                        // so any rationale runnable scheduled afterwards still sees it.
                        multiDenied = true;
                        Log.warn(TAG, "多个非必备权限禁止 code:" + requestCode, true);
                    }

                    @Override
                    public void onPermissionRationale(int requestCode) {
                        Log.warn(TAG, "多个非必备权限 rationale code:" + requestCode, true);
                    }
                })
                .rationaleCallback(new RequestHost.GrantCallback() {
                    @Override
                    public void onCustomRationale(final int requestCode) {
                        // Maps the code back to a permission; codes without a case (such as 0 and
                        // 2) give "", which requestPermissionQuietly ignores.
                        final String permissionName;
                        switch (requestCode) {
                            case LOCATION_REQUEST_CODE:
                                permissionName = Manifest.permission.ACCESS_FINE_LOCATION;
                                break;
                            case CAMERA_REQUEST_CODE:
                                permissionName = Manifest.permission.CAMERA;
                                break;
                            case RECORD_AUDIO_REQUEST_CODE:
                                permissionName = Manifest.permission.RECORD_AUDIO;
                                break;
                            case CALENDAR_WRITE_REQUEST_CODE:
                                permissionName = Manifest.permission.WRITE_CALENDAR;
                                break;
                            case CALENDAR_READ_REQUEST_CODE:
                                permissionName = Manifest.permission.READ_CALENDAR;
                                break;
                            default:
                                permissionName = "";
                                break;
                        }

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the same 200 ms delay as the denial path, and does
                                // nothing if the settings prompt is showing.
                                if (openSettingDialog == null) {
                                    // 已有权限被拒绝时直接结束，否则再单独申请该权限
                                    if (multiDenied) {
                                        finishDenied(false);
                                    } else {
                                        requestPermissionQuietly(requestCode, permissionName);
                                    }
                                }
                            }
                        }, 200);
                        Log.warn(TAG, "多个非必备权限 customRationale code:" + requestCode, false);
                    }
                })
                .requestType(0)
                .pageIntentCallback(new RequestHost.ActivityResultCallback() {
                    @Override
                    public void onPageIntent(int requestCode, Intent intent) {
                        showOpenPermissionDialog(requestCode, intent);
                        Log.warn(TAG, "多个非必备权限 pageIntent code:" + requestCode, false);
                    }
                })
                .request();
    }


    /**
     * 根据每个权限的申请结果更新对应的存储状态
     */
    private void reportPermissionStatus(boolean granted) {
        // Writes the same granted value for every code in mRequestCodes, not a separate result per
        // permission. Arrays of unequal length write nothing.
        if (mRequestPermissions != null &&
                mRequestCodes != null &&
                mRequestPermissions.length == mRequestCodes.length) {

            for (int requestCode : mRequestCodes) {
                switch (requestCode) {
                    case 0:
                        PermissionStore.setStoragePermissionsApplySuccess(granted);
                        break;

                    case LOCATION_REQUEST_CODE:
                        PermissionStore.setLocationPermissionsApplySuccess(granted);
                        break;
                    case 2:
                        // This store flag records "denied, don't ask again", so it takes the
                        // inverse of granted.
                        PermissionStore.setPhoneStateDeniedNoAsk(!granted);
                        break;
                    case CAMERA_REQUEST_CODE:
                        PermissionStore.setCameraPermissionsApplySuccess(granted);
                        break;
                    case RECORD_AUDIO_REQUEST_CODE:
                        PermissionStore.setMicPermissionsApplySuccess(granted);
                        break;

                    case CALENDAR_WRITE_REQUEST_CODE:
                        // The calendar flag is written only once both calendar codes have been
                        // seen in the array. With codes {5, 6}: at 5 only writeCalendarDone
                        // becomes true; at 6 both are true, so the flag is stored.
                        writeCalendarDone = true;
                        if (readCalendarDone){
                            PermissionStore.setCalendarPermissionsApplySuccess(granted);
                        }
                        break;

                    case CALENDAR_READ_REQUEST_CODE:
                        readCalendarDone = true;
                        if (writeCalendarDone){
                            PermissionStore.setCalendarPermissionsApplySuccess(granted);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Instance-level markers pairing the write and read calendar codes inside
     * reportPermissionStatus.
     */
    private boolean writeCalendarDone = false;
    private boolean readCalendarDone = false;

    /**
     * Posts the event first, then writes PermissionStore, then finishes. isCallback becomes the
     * event's finished field.
     */
    private void finishGranted(boolean isCallback) {
        postPermissionEvent(isCallback, true);
        reportPermissionStatus(true);
        finish();
    }

    private void finishDenied(boolean isCallback) {
        postPermissionEvent(isCallback, false);
        reportPermissionStatus(false);
        finish();
    }

    /**
     * 单独申请一个权限，不处理结果
     */
    private void requestPermissionQuietly(int requestCode, String permissionName) {
        if (StringUtils.isNotEmpty(permissionName)) {
            PermissionRequester.with(this)
                    .silent()
                    .permissions(new String[]{permissionName})
                    .requestCodes(new int[]{requestCode})
                    .request();
        }
    }

    /**
     * Reuses one dialog builder. The cancel button finishes as denied. The open button launches
     * the settings intent, clears the requester and finishes without posting a PermissionEvent.
     * Because the dialog can't be cancelled, those buttons are the only exits.
     */
    private void showOpenPermissionDialog(final int requestCode, final Intent intent) {
        if (openSettingDialog == null) {
            openSettingDialog = new NiftyDialogBuilder(this);
        }
        String[] array_permission = AppResHelper.getStringArray(R.array.array_permission);
        String permissionName = "";
        if (array_permission != null) {
            // requestCode is used directly as an index, so array_permission must list names in
            // request-code order starting at 0.
            permissionName = array_permission[requestCode];
        }
        UITools.showDialogWithButtonsAndDismiss(
                openSettingDialog,
                AppResHelper.getString(R.string.text_open_permission),
                AppResHelper.getString(R.string.tips_6_0_not_requisite_permission_no_rationale, permissionName),
                AppResHelper.getString(R.string.btn_permission_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishDenied(false);
                    }
                },
                AppResHelper.getString(R.string.btn_to_open_permission), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(intent);
                        PermissionRequester.clear();
                        finish();
                    }
                },
                false);

        openSettingDialog.setCancelable(false);
        openSettingDialog.setCanceledOnTouchOutside(false);

    }


    /**
     * Listeners on the default EventBus receive the caller's reqHashCode, whether the flow counts
     * as finished, and the overall result.
     */
    private void postPermissionEvent(boolean isCallback, boolean granted) {
        PermissionEvent event = new PermissionEvent();
        event.reqHashCode = mReqHashCode;
        event.finished = isCallback;
        event.granted = granted;
        EventBus.getDefault().post(event);
    }

    /**
     * Error types: 1 = no activity for the settings intent, 2 = illegal state, 3 = any other
     * exception, 4 = no interpreter set. Each goes through reportError, which ends the flow.
     */
    private void runPermissionInterpreter() {
        if (permissionInterpreter != null) {
            try {
                permissionInterpreter.requestPermission((Object) this);
            } catch (ActivityNotFoundException e) {
                reportError(e, 1);
            } catch (IllegalStateException e) {
                reportError(e, 2);
            } catch (Exception e) {
                reportError(e, 3);
            }
        } else {
            reportError((Exception) null, 4);
        }
    }

    /**
     * finish() only schedules teardown, so the callback still runs on this instance with mContext
     * valid; nulling resultCallback keeps it from being reported twice.
     */
    private void finishRequestWithCallback() {
        PermissionStore.setFloatWindowPermissionChecked(true);
        PermissionRequester.clear();
        finish();
        if (resultCallback != null && permissionInterpreter != null) {
            resultCallback.onResult(permissionInterpreter.checkPermission(mContext));
        }
        resultCallback = null;
    }

    /**
     * For float windows, any return from the settings page ends the flow. The outcome comes from
     * checkPermission, not resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runtime-flow results arrive through onRequestPermissionsResult, so other types ignore
        // this.
        switch (mPermissionsType) {
            case PERMISSION_TYPE_FLOAT_WINDOW:
                finishRequestWithCallback();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (mPermissionsType) {
            case PERMISSION_TYPE_FLOAT_WINDOW:
                finishRequestWithCallback();
                break;
            case PERMISSION_TYPE_APPLY_6_CALENDAR:
                //权限结果返回
                PermissionRequester.onRequestPermissionsResult(this, requestCode, grantResults);
                break;
            default:
                break;
        }
    }

    /**
     * With a null exception the fixed "interpreter is null" text is reported. Otherwise the device
     * details and exception message are logged, and that message is what gets reported.
     */
    public void reportError(Exception e, int type) {
        String errorMessage = "PermissionActivity:PermissionRomInterpreterImpl is null";
        if (e != null) {
            Log.e("PermissionUtil", "deviceName=" + DeviceUtils.getManufacturerAndModel()
                    + "deviceVersion=" + DeviceUtils.getSdkInt() + "\n"
                    + "exceptionMessage=" + e.getMessage(), true);
            errorMessage = e.getMessage();
        }

        // Shows a fixed long toast asking the user to enable the float-window permission in system
        // settings, then reports the error and ends like finishRequestWithCallback.
        UITools.showToast(mContext, "请去系统设置中打开悬浮窗权限以获得良好的用户体验", Toast.LENGTH_LONG);
        ReportUtils.reportPermissionApplyError(mContext, type, errorMessage,
                DeviceUtils.getManufacturerAndModel(), DeviceUtils.getSdkInt());
        PermissionStore.setFloatWindowPermissionChecked(true);
        PermissionRequester.clear();
        finish();
        if (resultCallback != null && permissionInterpreter != null) {
            resultCallback.onResult(permissionInterpreter.checkPermission(mContext));
        }
    }


    /**
     * Only codes 0 (storage) and 2 (phone state) are tracked. A grant clears the "denied, don't
     * ask" flag. A denial sets it only when shouldShowRequestPermissionRationale returns false,
     * which after a denial means the user chose not to be asked again. Other denials leave the
     * flag as it was.
     */
    private void updatePermissionState(int requestCode, boolean isPermit) {
        if (isPermit) {
            if (requestCode == 0) {
                PermissionStore.setStorageDeniedNoAsk(false);
            } else if (requestCode == 2) {
                PermissionStore.setReadPhoneDeniedNoAsk(false);
            }
        } else {
            if (requestCode == 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionStore.setStorageDeniedNoAsk(true);
            } else if (requestCode == 2 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                PermissionStore.setReadPhoneDeniedNoAsk(true);
            }
        }
    }
}

/*
 * Scans a QR code through the camera preview to get LAN connection info and hands it back to the
 * calling activity as a result. onCreate checks the location switch on API 28 and above, requests
 * camera and location permissions, and starts ScanConnector so the current Wi-Fi name is shown. If
 * the guide flag is already set, onCreate skips the intro panel. The camera opens in onResume once
 * the preview surface exists, tracked by hasSurface and SurfaceCallback, and onPause quits the
 * CaptureHandler before closing the driver. Decoded codes go to ScanConnector.handleScanResult,
 * which reports back through connectListener or projectionListener.
 */
package com.netease.ccrecordlive.activity.choose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureHandler;
import com.mining.app.zxing.decoding.CaptureHost;
import com.mining.app.zxing.view.ViewfinderView;
import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.permission.PermissionEvent;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.widget.ToastUtil;
import com.netease.cclive.projectionscreen.permission.PermissionIntentFactory;
import com.netease.cclive.projectionscreen.permission.PermissionJumper;
import com.netease.cclive.projectionscreen.ui.dialogfragment.CommonConfirmDialogFragment;
import com.netease.cclive.projectionscreen.ui.dialogfragment.LoadingDialogFragment;
import com.netease.cclive.projectionscreen.model.ConnectInfo;
import com.netease.cclive.projectionscreen.service.ScreenLiveService;
import com.netease.cclive.projectionscreen.utils.LocationUtils;
import com.netease.cclive.projectionscreen.utils.ScanConnector;
import com.netease.cclive.projectionscreen.utils.SsidCallback;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.config.AppSettings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫描二维码获取局域网连接信息
 */
public class ScanActivity extends BaseFragmentActivity implements CaptureHost {

    private static final String TAG = "ScanActivity";

    /**
     * Created in initCamera only after the camera driver opens, and set to null in onPause.
     * getHandler hands it to the capture library, so it is null while the activity is paused or if
     * opening the camera failed.
     */
    private CaptureHandler captureHandler = null;
    private SurfaceCallback surfaceCallback = new SurfaceCallback();
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide whether the
     * camera can open right away or must wait for the surface callback.
     */
    private boolean hasSurface = false;

    @BindView(R.id.rl_scan_view)
    View scanView;
    @BindView(R.id.ll_scan_prev_view)
    View scanPreview;
    @BindView(R.id.previewView)
    SurfaceView previewView;
    @BindView(R.id.viewFinderView)
    ViewfinderView viewFinderView;
    @BindView(R.id.tvWifiInfo)
    TextView tvWifiInfo;

    /**
     * If the caller implements ScreenLiveListener, it is told onLiveError(-100) before the scan
     * screen opens. The context must be an Activity, or the cast throws ClassCastException. The
     * result comes back under request code 100.
     */
    public static void start(Context context) {
        if (context instanceof ScreenLiveService.ScreenLiveListener) {
            ((ScreenLiveService.ScreenLiveListener) context).onLiveError(-100);
        }
        Intent intent = new Intent(context, ScanActivity.class);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    /**
     * Bound to the back view by the view binding; the caller receives RESULT_CANCELED.
     */
    @OnClick({2131296308})
    public void onClickBack() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, because super finishes the activity.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @OnClick(2131296373)
    public void startToScan() {
        // Saving the flag makes later launches call this from onCreate, so the intro panel is
        // skipped.
        AppSettings.setScreenProjectionGuide(true);
        scanPreview.setVisibility(View.GONE);
        scanView.setVisibility(View.VISIBLE);
        
    }

    /**
     * Passed to ScanConnector.handleScanResult in onDecodeResult. Success ends the activity;
     * failure resumes scanning.
     */
    private ScanConnector.ScanResultListener connectListener = new ScanConnector.ScanResultListener() {
        @Override
        public void onScanSuccess(final ConnectInfo connectInfo) {
            // The result is delivered only when the loading dialog finishes after its 500 ms
            // delay. It is returned to the caller under the "connectInfo" extra with RESULT_OK.
            LoadingDialogFragment.newInstance("连接中...")
                    .showWithDelay(getSupportFragmentManager(), 500L, new LoadingDialogFragment.LoadingCallback() {
                        @Override
                        public void onFinish() {
                            Intent intent = new Intent();
                            intent.putExtra("connectInfo", connectInfo);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
        }

        @Override
        public void onScanFailed() {
            // Posts on the capture handler and waits 5000 ms before restartPreview resumes
            // decoding.
            captureHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartPreview();
                }
            }, 5000L);
        }
    };

    /**
     * Both confirm and cancel simply resume scanning, so the dialog shown for this outcome never
     * closes the screen.
     */
    private CommonConfirmDialogFragment.ConfirmListener projectionListener = new CommonConfirmDialogFragment.ConfirmListener() {
        @Override
        public void onConfirm() {
            restartPreview();
        }

        @Override
        public void onCancel() {
            restartPreview();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ButterKnife.bind(this);
        EventBusHelper.register(this);

        // Below API 28 the location switch is not checked and is treated as on.
        boolean locOn = true;
        if (Build.VERSION.SDK_INT >= 28) {
            locOn = LocationUtils.isLocationEnabled();
        }
        if (!locOn) {
            // Confirm opens the permission settings page. Cancel closes the scanner with
            // RESULT_CANCELED.
            CommonConfirmDialogFragment.newInstance(3, "进行本地局域网连接需打开位置权限和GPS开关", "", "取消", "前往开启", new CommonConfirmDialogFragment.ConfirmListener() {
                @Override
                public void onConfirm() {
                    try {
                        Intent permissionPageIntent = PermissionIntentFactory.createPermissionIntent(ScanActivity.this);
                        // Jumps to settings only when at least one activity resolves the
                        // permission intent. Otherwise, or when anything throws, the user gets a
                        // toast asking them to turn on the settings by hand.
                        if (getPackageManager().queryIntentActivities(permissionPageIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            PermissionJumper.jumpToPermissionSettings(ScanActivity.this);
                        } else {
                            ToastUtil.showToast("开启失败,请手动前往打开位置权限和GPS开关");
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                        ToastUtil.showToast("开启失败,请手动前往打开位置权限和GPS开关");
                    }
                }

                @Override
                public void onCancel() {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }).show(getSupportFragmentManager());
        }

        if (!PermissionChecker.hasCameraPermission(this) || !PermissionChecker.hasLocationPermission(this)) {
            // The activity's hashCode is the request id; onEvent ignores any PermissionEvent that
            // does not carry the same value.
            PermissionChecker.requestPermissions(this, hashCode(), AppResHelper.getString(R.string.txt_camera_location_for_lan, new Object[0]));
        }

        ScanConnector.start(new SsidCallback() {
            @Override
            public void onSsid(String curSsid) {
                // An empty SSID is shown as "unknow ssid".
                String ssid = StringUtils.isEmpty(curSsid) ? "unknow ssid" : curSsid;
                tvWifiInfo.setText(getString(R.string.text_current_wifi, ssid));
            }
        });

        if (AppSettings.isScreenProjectionGuide()) {
            startToScan();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionEvent event) {
        // Only events for this activity's own request are handled. When the camera is granted,
        // ScanConnector is refreshed. When it is denied below Android 9, the screen stays open.
        if (event.reqHashCode == hashCode()) {
            if (PermissionChecker.hasCameraPermission(this)) {
                ScanConnector.refresh();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //Android 9及以上未获得权限时无法继续,直接退出
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called on every resume, including the return from the settings page opened by the
        // location dialog.
        ScanConnector.refresh();
        SurfaceHolder surfaceHolder = previewView.getHolder();
        // hasSurface is true only when the surface survived the pause, so the camera can reopen at
        // once. Otherwise the callback opens it in surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Keeps hasSurface in step with the preview surface's lifecycle and opens the camera when the
     * surface first appears.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The guard keeps the camera from being opened twice for the same surface.
            if (!hasSurface) {
                hasSurface = true;
                initCamera(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            hasSurface = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    }

    /**
     * If openDriver throws, the error is logged and no handler is created, so no frames are
     * decoded until the next successful open. An existing handler is reused rather than replaced.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Exception e) {
            Log.warn("init error", e, true);
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The handler is quit before the driver closes, and the field is nulled so onResume's
        // initCamera builds a new one.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (captureHandler != null) {
            // Drops pending messages, including a delayed restartPreview posted by onScanFailed,
            // so they do not run after destroy.
            captureHandler.removeCallbacksAndMessages(null);
        }
        EventBusHelper.unregister(this);
        ScanConnector.stop();
    }

    @Override
    public Handler getHandler() {
        // Returns null while paused or after a failed camera open.
        return captureHandler;
    }

    @Override
    public ViewfinderView getViewFinderView() {
        return viewFinderView;
    }

    @Override
    public void drawViewfinder() {
        viewFinderView.drawViewfinder();
    }

    @Override
    public void onDecodeResult(Result rawResult, Bitmap barcode) {
        // Only rawResult is forwarded, with the flag false. The outcome arrives later through
        // projectionListener or connectListener.
        ScanConnector.handleScanResult(rawResult, false, this, projectionListener, connectListener);
    }

    private void restartPreview() {
        // Does nothing while no handler exists, for example after onPause.
        if (captureHandler != null) {
            captureHandler.restartPreview();
        }
    }

}

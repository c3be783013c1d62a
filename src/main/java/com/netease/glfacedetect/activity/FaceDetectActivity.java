/*
 * Runs a face-capture screen: after camera and microphone permission prompts it loads a
 * verification config, shows a live camera preview, and drives a numbered state machine held in
 * the state field. State 1 waits until per-frame detection reports a usable face. State 2
 * announces the light phase. State 3 records video while stepping the background through the
 * configured colour list, and state 4 waits for the recording and detector output. State 5 tears
 * everything down and returns to state 1. Camera frames arrive through the FrameListener, go to
 * FaceRecognizeHelper via processFrame, and their result is applied on the UI thread by
 * handleDetectResult. The final detector output is handed to the upload screen.
 */
package com.netease.glfacedetect.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.model.FaceItem;
import com.netease.glfacedetect.model.VerifyConfig;
import com.netease.glfacedetect.activity.report.FaceConfigStore;
import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.dialog.CommonDialog;
import com.netease.glfacedetect.dialog.DialogMaker;
import com.netease.glfacedetect.thread.BackgroundThread;
import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.utils.BatchProcessor;
import com.netease.glfacedetect.utils.CountdownTimer;
import com.netease.glfacedetect.utils.FaceRecognizeHelper;
import com.netease.glfacedetect.utils.FileUtils;
import com.netease.glfacedetect.utils.PermissionHelper;
import com.netease.glfacedetect.utils.PreviewFilter;
import com.netease.glfacedetect.utils.ScreenUtils;
import com.netease.glfacedetect.utils.StatReporter;
import com.netease.glfacedetect.utils.ViewUtils;
import com.netease.glfacedetect.video.CameraPreview;
import com.netease.glfacedetect.video.FrameListener;
import com.netease.glfacedetect.video.VideoError;
import com.netease.glfacedetect.video.log.Logger;
import com.netease.glfacedetect.video.cameraview.CameraException;
import com.netease.glfacedetect.video.cameraview.CameraStateListener;
import com.netease.glfacedetect.video.cameraview.CameraView;
import com.netease.glfacedetect.video.cameraview.RecordCallbacks;
import com.netease.glfacedetect.video.cameraview.RecordResult;
import com.netease.glfacedetect.video.views.facedetect.CoverageClearView;
import com.netease.glfacedetect.video.views.facedetect.CoverageMaskView;
import com.netease.glfacedetect.video.views.facedetect.ImageProgressView;

import java.util.List;

/**
 * Nothing but the permission prompts runs until initContent, which onCreate reaches only through
 * the camera, then audio, then system permission checks.
 */
public class FaceDetectActivity extends BaseActivity {

    /**
     * Zero is treated as unset: getCoverageWidth then falls back to ScreenUtils.shortSide.
     */
    private   float coverageWidth = 0.0F;
    /**
     * Set on the first layout pass to the bottom edge of measureView; while it is zero,
     * getCoverageBottom falls back to ScreenUtils.longSide.
     */
    private   float coverageBottom = 0.0F;
    /**
     * Set at the end of initContent so onRequestPermissionsResult stops calling initContent a
     * second time.
     */
    private   boolean initialized;
    /**
     * Marks that onPause released the frame processor and detector, so onResume must restart at
     * state 1 and onDestroy must not pause the camera again.
     */
    boolean    wasPaused    = false;
    private FrameLayout                    backButtonLayout;
    private FrameLayout                    coverageLayout;
    private View                           measureView;
    private TextView                       hintLightText;
    private View                           backgroundView;
    private CoverageMaskView               coverageMaskView;
    private CameraView                     cameraView;
    private ImageProgressView personProgressView;
    private CoverageClearView coverageClearView;
    private int                statusBarHeight;
    // 脸部信息
    private FaceConfigStore  dataManager;
    // 相机管理
    private CameraPreview    cameraManager     = null;
    private PreviewFilter    frameProcessor    = null;
    // 录制标记
    private volatile boolean recording         = false;
    /**
     * Gate that keeps at most one frame in detection: set at the start of processFrame and cleared
     * on the UI thread only after handleDetectResult has applied the result.
     */
    private volatile boolean processingFrame   = false;
    private volatile boolean stopRequested = false;
    private FaceRecognizeHelper faceDetector      = null;
    private Handler uiHandler;
    private Handler workHandler;
    private ObjectAnimator     bgColorAnimator;
    private ValueAnimator      percentAnimator;
    /**
     * 1 aim, 2 light announcement, 3 colour sequence with recording, 4 finishing, 5 reset;
     * volatile because the frame callback reads it off the UI thread.
     */
    private volatile int state;
    /**
     * Index into colorSteps; resetProgress sets it to -1 so the first nextColorStep lands on 0.
     */
    private int frameIndex;

    private List<FaceItem> colorSteps;
    /**
     * File path produced by generateSessionId for each recording; the file is deleted when a
     * recording completes outside states 3 and 4.
     */
    private String sessionId;
    /**
     * Ticks feed the listener registered in listenForLightHints, which rewrites the hint text.
     */
    private CountdownTimer countdownTimer = new CountdownTimer(1000L) {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retry only raises retryPending; the permission check is re-run in onResume, after the
        // user comes back to this screen.
        if (retryListener == null) {
            retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryPending = true;
                }
            };
        }
        if (cancelListener == null) {
            cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1401 is the result code this activity reports whenever the user declines a
                    // permission step.
                    setResult(1401);
                    finish();
                }
            };
        }
        // Starts the permission chain: camera explanation, then audio explanation, then the system
        // check that leads to initContent.
        checkCameraPermission();
    }

    public void checkCameraPermission() {
        if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            checkAudioPermission();
            return;
        }
        // The explanation dialog appears at most once, because its flag in these preferences is
        // checked before showing it.
        SharedPreferences sharedPreferences = getSharedPreferences("gl_face_detect_sdk", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("gl_face_detect_sdk_has_check_camera", false)) {
            checkAudioPermission();
            return;
        }
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("权限使用说明");
        dialog.setContent("相机:支持您通过相机功能,与我们产品进行信息交互等");
        // Left button gives up with result 1401; right button continues to the audio step.
        dialog.setLeftButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setResult(1401);
                finish();
            }
        });
        dialog.setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                checkAudioPermission();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The flag is written as soon as the dialog is shown, not when a button is pressed, so
        // backing out still suppresses the dialog next time.
        sharedPreferences.edit().putBoolean("gl_face_detect_sdk_has_check_camera", true).apply();
    }

    /**
     * Same once-only explanation flow as the camera step, using its own preference key, and it
     * continues into checkPermissionsAndStart.
     */
    public void checkAudioPermission() {

        if (PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            checkPermissionsAndStart();
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("gl_face_detect_sdk", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("gl_face_detect_sdk_has_check_audio", false)) {
            checkPermissionsAndStart();
            return;
        }
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("权限使用说明");
        dialog.setContent("麦克风:支持您通过语音功能,与我们产品进行信息交互等");
        dialog.setLeftButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setResult(1401);
                finish();
            }
        });
        dialog.setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                checkPermissionsAndStart();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        sharedPreferences.edit().putBoolean("gl_face_detect_sdk_has_check_audio", true).apply();
    }


    public void checkPermissionsAndStart() {
        // initContent runs only when checkAndPrompt returns true; otherwise the flow resumes from
        // onRequestPermissionsResult or the retry listener.
        if (PermissionHelper.checkAndPrompt(this, false, retryListener, cancelListener)) {
            initContent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Activity.isDestroyed exists only from API 17, so older devices treat the activity as not
        // destroyed.
        boolean isDestroy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isDestroyed() : false;
        // Ignored once content is built or the activity is closing, so a late permission result
        // cannot inflate the layout twice.
        if (!initialized && !isFinishing() && !isDestroy) {
            PermissionHelper.onRequestResult(this, requestCode, permissions, grantResults, new Runnable() {
                @Override
                public void run() {
                    initContent();
                }
            }, true, retryListener, cancelListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing releases GL-side objects; both are rebuilt lazily, the filter in onFrame and the
        // detector in getFaceDetector.
        if (cameraManager != null) {
            try {
                cameraManager.pause();
                releaseFrameProcessor();
                releaseFaceDetector();
            } catch (Exception e) {
                e.printStackTrace();
            }
            wasPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraManager != null) {
            cameraManager.resume();
        }
        // The detector was released in onPause, so the capture flow restarts from the aim phase
        // rather than resuming mid-sequence.
        if (cameraManager != null && wasPaused) {
            wasPaused = false;
            setState(1);
        }
        // Set by retryListener; re-checks permissions once and builds the content if they are now
        // granted.
        if (retryPending) {
            retryPending = false;
            if (PermissionHelper.checkAndPrompt(this, false, retryListener, cancelListener)) {
                initContent();
            }
        }
        // Forces processFrame to re-read the camera facing and orientation after resuming.
        cameraInfo = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending UI callbacks, animators and the timer are stopped before the camera is released,
        // so none of them touch views or the camera after teardown.
        DialogMaker.dismissDialog();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (bgColorAnimator != null && bgColorAnimator.isRunning()) {
            bgColorAnimator.cancel();
        }
        if (percentAnimator != null && percentAnimator.isRunning()) {
            percentAnimator.cancel();
        }
        countdownTimer.cancel();
        if (cameraManager != null) {
            try {
                // 录制停止
                if (recording) {
                    stopRecording();
                }
                // onPause already paused the camera in that case; pausing twice is avoided.
                if (!wasPaused) {
                    cameraManager.pause();
                }
                // Closing and releasing are queued through cameraManager.post so they run after
                // work already posted there, such as the filter and detector releases.
                cameraManager.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cameraManager.closeCamera();
                            cameraManager.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化内容
     */
    private void initContent() {
        // Order matters: views must exist before bindViews, and handlers before requestFaceData,
        // because its callback enters state 1, which posts the timeout on uiHandler and builds the
        // detector with both handlers.
        setContentView(R.layout.activity_gl_facedetect_face);
        setupWindow();
        initHandlers();
        bindViews();
        setupPlaceholder();
        requestFaceData();
        initCamera();
        listenForLightHints();
        initialized = true;
    }

    /**
     * Maps the config response: success with data enters state 1; success without data, or any
     * failure, goes to handleResult with 101; status code 804 goes with 100. These are the same
     * codes onActivityResult reacts to.
     */
    private void requestFaceData() {
        DialogMaker.showDialog(FaceDetectActivity.this);
        dataManager = new FaceConfigStore();
        dataManager.loadConfig(new ResultCallback<HttpResult<VerifyConfig>>() {
            @Override
            public void onResult(HttpResult<VerifyConfig> result) {
                DialogMaker.dismissDialog();
                if (result != null && result.isSuccess()) {
                    if (result.getData() != null) {
                        setState(1);
                    } else {
                        handleResult(result, true, 101);
                    }
                } else if (result != null && result.getStatus() != null && result.getStatus().getCode() == 804) {
                    handleResult(result, true, 100);
                } else {
                    handleResult(result, true, 101);
                }
            }
        });
    }

    /**
     *  初始化UI线程和子线程handler
     */
    private void initHandlers() {
        // uiHandler posts to the main thread; workHandler runs on the shared BackgroundThread
        // looper, where the detector's finishing work is queued.
        uiHandler = new Handler(Looper.getMainLooper());
        workHandler = new Handler(BackgroundThread.getInstance().getLooper());
    }

    /**
     *  设置window和亮度
     */
    private void setupWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Brightness is a 0 to 1 fraction, so 0.7 fixes the screen at 70% while this activity is
        // shown.
        params.screenBrightness = 0.7f;
        getWindow().setAttributes(params);
        applyExtraWindowFlags();
    }

    private void applyExtraWindowFlags() {
        // 通过反射调用 Window.addExtraFlags
        try {
            String str = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("")) {
                Window.class.getMethod("addExtraFlags", int.class)
                        .invoke(getWindow(), 1792);
            }
        } catch (Exception e) {
            Logger.warn("FaceDetectActivity", "addExtraFlags not found.");
        }
    }

    private void bindViews() {
        backButtonLayout = (FrameLayout) findViewById(R.id.fl_back);
        coverageLayout = (FrameLayout) findViewById(R.id.fl_coverage);
        measureView = findViewById(R.id.v_measure_screenHeight);
        hintLightText = (TextView) findViewById(R.id.tv_hint_light);
        backgroundView = findViewById(R.id.view_bg);
        coverageMaskView = (CoverageMaskView) findViewById(R.id.view_coverage_mask);
        cameraView = (CameraView) findViewById(R.id.camera);
        personProgressView = (ImageProgressView) findViewById(R.id.ipv_person);
        coverageClearView = (CoverageClearView) findViewById(R.id.view_coverage_clear);


        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs once: the listener removes itself after the first layout, when measureView has a
        // real position and size.
        measureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                statusBarHeight = ViewUtils.getTopOffset(FaceDetectActivity.this, measureView);
                // For example, with measureView at y 0 and height 2000, coverageBottom becomes
                // 2000, the denominator for vertical coordinates in computeCoverageRect.
                coverageBottom = measureView.getY() + measureView.getHeight();
                // The initial cover view is hidden half a second after layout, leaving the preview
                // time to appear.
                measureView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View view = findViewById(R.id.v_init_cover);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }, 500L);
                measureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Called only after statusBarHeight is known, since applyTopMargin skips views
                // while it is still zero.
                applyTopMargin(backButtonLayout);
            }
        });
    }

    private void applyTopMargin(View view) {

        // Only RelativeLayout parameters are adjusted; the top margin becomes the status bar
        // height plus 5 dp, for example 72 px plus dpToPx(5).
        if (statusBarHeight == 0) {
            return;
        }
        if (view.getLayoutParams() == null) {
            return;
        }
        if ((view.getLayoutParams()) instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = statusBarHeight + ScreenUtils.dpToPx(5.0F);
            view.setLayoutParams(layoutParams);
        }
    }

    private void setupPlaceholder() {
    }

    /**
     * The camera is bound to cameraView first, then the frame and state listeners are attached to
     * the same CameraPreview.
     */
    private void initCamera() {
        // 相机
        CameraPreview.Builder builder = new CameraPreview.Builder();
        builder.setContext(getApplicationContext());
        cameraManager = new CameraPreview(builder);
        startCameraPreview();
        cameraManager.setFrameListener(new FrameListener() {
            @Override
            public int onFrame(int texId, float[] matrix, int width, int height) {
                // The filter is created lazily inside the frame callback, on the thread that
                // delivers the texture, and is recreated here after releaseFrameProcessor clears
                // it.
                if (frameProcessor == null) {
                    frameProcessor = new PreviewFilter(getApplicationContext(), cameraManager);
                }
                int result = frameProcessor.drawFrame(texId, height, width, 0, true);
                // Detection runs only in states 1 and 3, and only when no earlier frame is still
                // waiting for its result; the preview is drawn for every frame regardless.
                if (!processingFrame) {
                    if (state == 1 || state == 3) {
                        processFrame(texId, width, height, 0, state == 1 || state == 3);
                    }
                }
                return result;
            }
        });
        cameraManager.setStateListener(new CameraStateListener() {
            @Override
            public void onRecordSuccess(RecordResult result) {
                super.onRecordSuccess(result);
                boolean isDestroy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isDestroyed() : false;
                // Skips state changes once the activity is closing, because the callback can
                // arrive after finish.
                if (isFinishing() || isDestroy) {
                    return;
                }
                recording = false;
                // A recording that ends in states 3 or 4 belongs to the current attempt and
                // triggers finishing; any other state means the attempt was reset, so its file is
                // deleted.
                if (state == 3 || state == 4) {
                    finishFaceDetection();
                    StatReporter.reportIdentityAuthVideoRecord("","","","");
                } else {
                    FileUtils.deletePath(sessionId);
                }
            }

            @Override
            public void onRecordError(RecordResult result, Throwable exception) {
                super.onRecordError(result, exception);
                if (exception != null) {
                    StatReporter.reportIdentityAuthVideoRecord("","",exception.getMessage()+"","");
                }
            }

            @Override
            public void onCameraError(CameraException error) {
                super.onCameraError(error);
                // Reason 1 means the camera failed to open and reason 2 that the preview failed to
                // start; both close the screen after a toast. Every non-null error is also
                // reported.
                if (error != null && error.getReason() == 1) {
                    ToastUtil.show(FaceDetectActivity.this, R.string.gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_open_camera);
                    finish();
                } else if (error != null && error.getReason() == 2) {
                    ToastUtil.show(FaceDetectActivity.this, R.string.gl_facedetect_serviceshortvideo_face_detect_activity_failed_to_start_preview);
                    finish();
                }
                if (error != null){
                    VideoError videoError = VideoError.parse(error.getReason());
                    if (videoError == VideoError.VIDEO_REASON_NOT_EXIST) {
                        StatReporter.reportIdentityAuthVideoRecord("","",videoError.getMsg(),videoError.getCode()+"");
                    } else {
                        StatReporter.reportIdentityAuthVideoRecord("","",videoError.getMsg(),videoError.getCode()+"");
                    }
                }
            }
        });

        // Attaches an already-built detector; otherwise getFaceDetector attaches it when it
        // creates one.
        if (faceDetector != null) {
            cameraManager.setFaceRecognizer(faceDetector);
        }
    }

    /**
     * Shows a progress dialog at once, then 500 ms later on the worker thread marks the detector
     * finished and flushes its frames; the dialog is dismissed in the detector's onFinished
     * callback.
     */
    private void finishFaceDetection() {
        workHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFaceDetector().markFinished();
                getFaceDetector().flushFrames();
            }
        }, 500L);
        DialogMaker.showDialog(FaceDetectActivity.this, "");
    }

    /**
     * Synchronized because both the frame callback and the UI thread call it. It creates the
     * detector once, passes it the loaded face config, attaches it to the camera, and routes its
     * final result: failure resets to state 5, success cancels the timeout and opens the upload
     * screen with request code 100.
     */
    private synchronized FaceRecognizeHelper getFaceDetector() {
        if (faceDetector == null) {
            faceDetector = new FaceRecognizeHelper(this, uiHandler, workHandler);
            if (dataManager != null && dataManager.getFaceConfig() != null) {
                faceDetector.setFaceConfig(dataManager.getFaceConfig());
            }
            if (cameraManager != null) {
                cameraManager.setFaceRecognizer(faceDetector);
            }
            faceDetector.setListener(new FaceRecognizeHelper.FaceListener() {
                @Override
                public void onFinished(boolean result, String path) {
                    DialogMaker.dismissDialog();
                    if (!result) {
                        ToastUtil.show(FaceDetectActivity.this, "人脸信息生成失败");
                        setState(5);
                        return;
                    }
                    uiHandler.removeCallbacks(timeoutRunnable);
                    LoopUploadActivity.launch(FaceDetectActivity.this, dataManager.getConfigId(), sessionId, path, 100);
                }
            });
        }
        return faceDetector;
    }

    /**
     * Cached result of Camera.getCameraInfo; cleared in onResume so the facing and orientation are
     * read again.
     */
    private Camera.CameraInfo cameraInfo = null;

    /**
     * processingFrame is set before any work and is cleared only in handleDetectResult's UI-thread
     * runnable, so the next frame waits until this result is applied.
     */
    private void processFrame(int texId, int width, int height, int rotation, boolean shouldTriggerState) {
        processingFrame = true;

        if (cameraInfo == null) {
            if (cameraView.getCameraId() != -1) {
                try {
                    cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraView.getCameraId(), cameraInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Mirroring stays on only for a front camera whose orientation is not 90; for example, a
        // front camera at 270 is flipped, and a back camera never is.
        boolean flipHorizontal = true;
        if (cameraInfo != null) {
            if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT || cameraInfo.orientation == 90) {
                flipHorizontal = false;
            }
        }
        Log.d("", width + "," + height);
        getFaceDetector().setFrameSize(height, width);
        int result = getFaceDetector().processFrame(texId, width, height, rotation, flipHorizontal, computeCoverageRect(height, width), shouldTriggerState, state, getBackgroundColorItem());
        handleDetectResult(result);
    }

    /**
     * Reads the colour currently shown behind the preview, using white when the background is not
     * a ColorDrawable, and keeps only its red, green and blue parts for the detector.
     */
    private FaceItem getBackgroundColorItem() {
        Drawable drawable = backgroundView.getBackground();
        int color = Color.WHITE;
        if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            color = colorDrawable.getColor();
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return new FaceItem(red, green, blue);
    }

    /**
     * Returns the coverage frame as fractions of the screen, in the order left, top, right,
     * bottom. For example, with left 90, width 900 and coverageWidth 1080, it gives 0.083 and
     * 0.917. rect[3] works out to (top plus height) divided by coverageBottom.
     */
    private float[] computeCoverageRect(int width, int height) {
        float coverageWidth = getCoverageWidth();
        float coverageBottom = getCoverageBottom();
        float[] rect = new float[4];
        rect[0] = 1f * coverageLayout.getLeft() / coverageWidth;
        rect[1] = 1f * coverageLayout.getTop() / coverageBottom;
        rect[2] = 1f * (coverageLayout.getWidth() + coverageLayout.getLeft()) / coverageWidth;
        rect[3] = 1f * (coverageLayout.getHeight() + rect[1] * coverageBottom) / coverageBottom;
        return rect;
    }

    /**
     * Applied on the UI thread. In state 1, result 0 moves to state 2 and any other code shows a
     * tip. In state 3, any nonzero result resets through state 5. Results in other states are
     * ignored.
     */
    private void handleDetectResult(final int result) {
        Log.d("processDetectResult", result + "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 1) {
                    if (result == 0) {
                        setState(2);
                    } else {
                        showTip(result);
                    }
                } else if (state == 3) {
                    if (result != 0) {
                        setState(5);
                    }
                }
                // Cleared last so the next frame is processed only after the state change above is
                // in place.
                processingFrame = false;
            }
        });
    }

    /**
     * On each tick, and only while aiming in state 1, a value of 3 shows one hint and any other
     * value shows the aim prompt; returning true keeps the listener registered.
     */
    private void listenForLightHints() {
        countdownTimer.addListener(new BatchProcessor.BatchHandler<Integer>() {
            @Override
            public boolean handle(final Integer value) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (hintLightText == null)
                            return;
                        if (state == 1) {
                            if (value == 3) {
                                hintLightText.setText(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_please_close));
                            } else {
                                hintLightText.setText(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light));
                            }
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Translates a detector code into a hint, only in state 1. Codes 10 and 15 pick their text
     * from the detector's current action, with 0 giving one text and anything else the other.
     * Unlisted codes leave the current text unchanged.
     */
    private void showTip(int result) {
        if (isFinishing()) {
            return;
        }
        if (hintLightText == null)
            return;
        if (state == 1) {
            switch (result) {
                case 1:
                    showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_1));
                    break;
                case 2:
                    showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_2));
                    break;
                case 3:
                    showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_3));
                    break;
                case 4:
                    showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_4));
                    break;
                case 5:
                    showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_5));
                    break;
                case 6:
                    showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_6));
                    break;
                case 10:
                case 15:
                    if (getFaceDetector().getCurrentFaceAction() == 0) {
                        showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_10));
                    } else {
                        showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_10_mouse));
                    }
                    break;
                case 30:
                    showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_30));
                    break;
                case 60:
                    showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_60));
                    break;
                case 70:
                    showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_70));
                    break;
                case 80:
                    showHint(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_80));
                    break;
                default:
                    break;
            }
        }
    }

    public void showHint(String hint) {
        hintLightText.setText(hint);
    }

    /**
     * Release runs through the camera's post queue, and the field is nulled there so onFrame
     * builds a fresh filter on the next frame.
     */
    private void releaseFrameProcessor() {
        if (cameraManager != null && frameProcessor != null) {
            cameraManager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        frameProcessor.release();
                        frameProcessor = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The delay is the detector's getFps value in seconds; for example, with no detector the
     * default 30 gives 30 × 1000 = 30000 ms.
     */
    public void restartTimeout() {
        uiHandler.removeCallbacks(timeoutRunnable);
        int fps = faceDetector != null ? faceDetector.getFps() : 30;
        uiHandler.postDelayed(timeoutRunnable, fps * 1000);
    }

    /**
     * On timeout, opens the result screen with code 1403 and request code 100, then resets; when
     * that screen returns -1000, onActivityResult restarts at state 1.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            FaceDetectResultActivity.launch(FaceDetectActivity.this, 3, 1403, "已超时，请重试", true, 100);
            setState(5);
            uiHandler.removeCallbacks(timeoutRunnable);
        }
    };
    /**
     * Raised by retryListener and consumed once in onResume.
     */
    private boolean retryPending = false;
    private View.OnClickListener retryListener;
    private View.OnClickListener cancelListener;

    /**
     * Nulled on the camera's queue so the next getFaceDetector call builds and re-attaches a new
     * detector.
     */
    private void releaseFaceDetector() {
        if (cameraManager != null && faceDetector != null) {
            cameraManager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        faceDetector.release();
                        faceDetector = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The new value is stored before its entry action runs, so the frame callback and the
     * colour-step chain already see it.
     */
    private void setState(int newState) {
        this.state = newState;
        switch (newState) {
            case 1:
                startAimPhase();
                break;
            case 2:
                showLightSoon();
                break;
            case 3:
                startPostureHold();
                break;
            case 4:
                // When recording is active, waits behind a cancelable dialog, and finishing then
                // comes from onRecordSuccess; cancelling resets and closes. Without recording,
                // finishing starts directly.
                if (dataManager.isAvailable()) {
                    DialogMaker.showDialog(FaceDetectActivity.this, "", true, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setState(5);
                            finish();
                        }
                    });
                } else {
                    finishFaceDetection();
                }
                break;
            case 5:
                resetState();
                break;
            default:
                break;
        }
    }

    /**
     * Switches the detector to action mode, starts the colour sequence through resetProgress, and
     * runs the progress bar for the summed step durations; recording starts only when the config
     * allows it.
     */
    private void startPostureHold() {
        hintLightText.setText("请保持姿势不变");
        hintLightText.setVisibility(View.VISIBLE);
        getFaceDetector().setActionMode(true);
        resetProgress();
        animatePercent(getTotalDuration(dataManager.getFaces()));
        if (dataManager.isAvailable()) {
            startRecording();
        }
    }

    /**
     * The one-second delay is posted on uiHandler, so a reset during it removes the pending move
     * to state 3.
     */
    private void showLightSoon() {
        showHint(getString(R.string.gl_facedetect_serviceshortvideo_face_detect_light_soon));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(3);
            }
        }, 1000L);
    }

    /**
     * Restores the aim-phase look: white background, circular clear area, no colour mask and dark
     * hint text. It also restarts the timeout, so every entry into state 1 gets a full timeout
     * period.
     */
    private void startAimPhase() {
        getFaceDetector().setActionMode(false);
        hintLightText.setVisibility(View.VISIBLE);
        hintLightText.setText(getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light));
        backgroundView.setBackgroundColor(Color.WHITE);
        coverageClearView.setCircle(true);
        coverageMaskView.setVisibility(View.GONE);
        setHintTextColor(true);
        restartTimeout();
    }

    /**
     * True selects the theme text colour, which the colour animation uses only while the
     * background is pure white; false selects white text.
     */
    private void setHintTextColor(boolean isBlack){
        if (isBlack){
            int colorId = getResources().getColor(R.color.gl_facedetect_short_video_face_detect_text_color);
            hintLightText.setTextColor(colorId);
        } else {
            hintLightText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Cancels animators and every pending callback on both handlers first, which includes the
     * timeout, colour hold timers and a queued finish. Only then does it stop recording, drop the
     * detector and re-enter state 1.
     */
    private void resetState() {
        if (bgColorAnimator != null && bgColorAnimator.isRunning()) {
            bgColorAnimator.cancel();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (percentAnimator != null && percentAnimator.isRunning()) {
            percentAnimator.cancel();
        }
        stopRecording();
        releaseFaceDetector();
        setState(1);
    }

    /**
     * Zero means no width was measured; the short side of the screen is used instead.
     */
    private float getCoverageWidth() {
        if (coverageWidth == 0.0F) {
            return ScreenUtils.shortSide;
        }
        return coverageWidth;
    }

    private float getCoverageBottom() {
        if (coverageBottom == 0.0F) {
            return ScreenUtils.longSide;
        }
        return coverageBottom;
    }

    private void startCameraPreview() {
        cameraManager.bindView(cameraView, true, null);
    }

    /**
     * The recording is written to a new timestamped path and lasts the summed step durations. The
     * finished callback dismisses the dialog and stops recording. If recordVideo throws, recording
     * stays false and the detector's start time is not set.
     */
    private void startRecording() {
        try {
            cameraManager.recordVideo(generateSessionId(), 100000,
                    getTotalDuration(dataManager.getFaces()), new RecordCallbacks.OnRecordFinished() {
                        @Override
                        public void onRecordFinished() {
                            DialogMaker.dismissDialog();
                            stopRecording();
                        }
                    });
            recording = true;
            if (faceDetector != null) {
                faceDetector.setStartTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also stores the path in sessionId, which onRecordSuccess uses to delete abandoned
     * recordings.
     */
    private String generateSessionId() {
        sessionId = FileUtils.getTimeStampedFilePath();
        return sessionId;
    }

    private void stopRecording() {
        try {
            cameraManager.stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result -1000 means try again: request 100 returns to state 1 and request 101 reloads the
     * config. Any other result is passed back to this activity's caller, and the activity
     * finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1000) {
            if (requestCode == 100) {
                setState(1);
            } else if (requestCode == 101) {
                requestFaceData();
            }
        } else {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Clears the mask colour and the progress bar, then sets the index to -1 and starts the step
     * chain from the config's face list.
     */
    private void resetProgress() {
        coverageMaskView.setColor(0);
        coverageMaskView.setVisibility(View.VISIBLE);
        personProgressView.setPercent(0f);
        personProgressView.setVisibility(View.VISIBLE);
        frameIndex = -1;
        colorSteps = dataManager.getFaces();
        nextColorStep();
    }

    /**
     * Animates the progress bar from 0 to 1 over the given milliseconds; resetState and onDestroy
     * cancel it.
     */
    private void animatePercent(long duration) {
        percentAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                personProgressView.setPercent(percent);
            }
        });
        percentAnimator.setDuration(duration);
        percentAnimator.start();
    }

    /**
     * Shows the step colour immediately, with no transition. It opens a detector window for
     * holdDuration milliseconds, then closes the window and moves to the next step; a null item is
     * skipped at once.
     */
    private void animateColorItem(final FaceItem item) {
        if (item != null) {
            Log.d("人脸识别_动画", "无过渡动画，开始持续动画，,item=" + item.getColor() + "," + item.holdDuration);
            final int finishColor = item.getColor();
            Log.d("人脸识别_动画", "" + finishColor);
            backgroundView.setBackgroundColor(finishColor);
            if (faceDetector != null) {
                faceDetector.startWindow();
            }
            coverageMaskView.setColorWithTransparency(finishColor);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (faceDetector != null) {
                        faceDetector.endWindow();
                    }
                    nextColorStep();
                }
            }, item.holdDuration);
        } else {
            nextColorStep();
        }
    }

    /**
     * Sums hold and transition time of every non-null item; for example, items (hold 1000,
     * transition 300) and (hold 800, transition 0) give 2100 ms.
     */
    public long getTotalDuration(List<FaceItem> faceItems) {
        long duration = 0;
        if (faceItems != null) {
            for (int i = 0; i < faceItems.size(); i++) {
                FaceItem item = faceItems.get(i);
                if (item != null) {
                    duration += item.holdDuration;
                    duration += item.transitionDuration;
                }
            }
        }
        return duration;
    }

    /**
     * Advances one colour step and stops silently once the state has left 3. The first step shows
     * its colour directly; each later step fades from the previous colour over the previous step's
     * transitionDuration. Past the last step, state 4 begins. For example, with A (hold 1000,
     * transition 300) and B (hold 800): A holds 1000 ms, fades to B over 300 ms, B holds 800 ms,
     * and then state 4 starts.
     */
    private void nextColorStep() {
        if (state != 3)
            return;
        frameIndex++;
        if (frameIndex >= 0 && frameIndex < colorSteps.size()) {
            if (frameIndex == 0) {
                animateColorItem(colorSteps.get(frameIndex));
            } else {
                final FaceItem lastItem = colorSteps.get(frameIndex - 1);
                final FaceItem currentItem = colorSteps.get(frameIndex);
                if (lastItem != null && lastItem.transitionDuration > 0 && currentItem != null) {
                    Log.d("人脸识别_动画", "");
                    // Animates the background view's backgroundColor property, with ArgbEvaluator
                    // blending the channels instead of interpolating the packed integer.
                    bgColorAnimator = ObjectAnimator.ofInt(backgroundView, "backgroundColor", lastItem.getColor(), currentItem.getColor());
                    bgColorAnimator.setEvaluator(new ArgbEvaluator());
                    bgColorAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            Log.d("人脸识别_动画", "过度动画结束，开始持续动画,item=" + currentItem.getColor() + "," + currentItem.holdDuration);
                            Log.d("人脸识别_动画", "" + getBackgroundColorItem().getColor());
                            // The detector window opens only after the fade ends, so frames taken
                            // mid-transition are outside the window.
                            if (faceDetector != null) {
                                faceDetector.startWindow();
                            }
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("人脸识别_动画", "持续动画结束，开始过渡动画,item=" + currentItem.getColor() + "," + currentItem.transitionDuration);
                                    if (faceDetector != null) {
                                        faceDetector.endWindow();
                                    }
                                    nextColorStep();
                                }
                            }, currentItem.holdDuration);
                        }
                    });
                    bgColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The mask follows every fade frame. The hint text turns dark only
                            // while the background is exactly white, and is white otherwise.
                            final int color = (Integer) animation.getAnimatedValue();
                            coverageMaskView.setColorWithTransparency(color);
                            Drawable drawable = backgroundView.getBackground();
                            if (drawable instanceof ColorDrawable) {
                                ColorDrawable colorDrawable = (ColorDrawable) drawable;
                                if (colorDrawable.getColor() == Color.WHITE) {
                                    setHintTextColor(true);
                                } else {
                                    setHintTextColor(false);
                                }
                            }
                        }
                    });
                    bgColorAnimator.setDuration(lastItem.transitionDuration);
                    Log.d("人脸识别_动画", "过度动画开始，,item=" + lastItem.getColor() + "," + lastItem.transitionDuration);
                    bgColorAnimator.start();
                } else if (currentItem != null) {
                    Log.d("人脸识别_动画", "");
                    // Previous step had no transition, so the colour is set directly.
                    animateColorItem(colorSteps.get(frameIndex));
                } else {
                    Log.d("人脸识别_动画", "");
                    // A null step is skipped by recursing to the next index.
                    nextColorStep();
                }
            }
        } else {
            // Sequence finished: the hint text returns to the dark colour before finishing starts
            // in state 4.
            setHintTextColor(true);
            setState(4);
        }
    }
}

/*
 * Uploads a recorded video and a gesture zip in parallel, then asks the server to check and submit
 * the face video. The final outcome goes to FaceDetectResultActivity. onCreate reads the paths,
 * shows a blurred video frame behind a spinning loader and starts both uploads. Each listener
 * records its own UploadStatus, cancels the other upload on error and starts recognition once both
 * succeed. uploadStatus and isGivingUp are shared with the give-up dialog: while it is open,
 * results are recorded but not acted on, and choosing to continue replays the reached state.
 * Whatever the result screen returns is passed straight back to this screen's caller.
 */
package com.netease.glfacedetect.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.glfacedetect.Res;
import com.netease.glfacedetect.model.VerifyResult;
import com.netease.glfacedetect.activity.report.FaceVideoApi;
import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.dialog.CommonDialog;
import com.netease.glfacedetect.dialog.DialogMaker;
import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.upload.FileUploadManager;
import com.netease.glfacedetect.upload.NosUploadClient;
import com.netease.glfacedetect.upload.UploadInfo;
import com.netease.glfacedetect.upload.UploadResultListener;
import com.netease.glfacedetect.upload.UploadStatus;
import com.netease.glfacedetect.utils.FastBlur;
import com.netease.glfacedetect.utils.FileUtils;
import com.netease.glfacedetect.utils.ScreenUtils;
import com.netease.glfacedetect.utils.ViewUtils;

import java.io.File;

public class LoopUploadActivity extends BaseActivity {

    private ImageView previewView;
    private ImageView loadingView;

    /**
     * Local paths read from the intent; both files are deleted once both uploads succeed.
     */
    private String videoPath;
    private String zipPath;

    /**
     * Invisible measuring view and the top offset read from it, used to place the back button.
     */
    private View screenHeightView;
    private int screenHeight;

    /**
     * True while the give-up dialog is open. Upload callbacks then update state but skip showing
     * errors or starting recognition.
     */
    private boolean isGivingUp;
    private CommonDialog dialog;

    // 1 上传中，2 两个文件均上传成功，3 上传失败，4 上传已取消
    private int uploadStatus;

    /**
     * Starts the screen for a result, so the code it finishes with reaches the caller.
     */
    public static void launch(Activity context, String token, String videoPath, String zipPath, int requestCode) {
        Intent intent = new Intent(context, LoopUploadActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("zipPath", zipPath);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.Layout.activity_gl_facedetect_loop_upload);
        // readPaths must run before loadPreviewFrame and startUpload, which both use the paths.
        // The recognizer must exist before either upload can finish.
        initViews();
        readPaths();
        initRecognizer();
        loadPreviewFrame();
        startUpload();
    }

    private FaceVideoApi recognizer;

    private void initRecognizer() {
        recognizer = new FaceVideoApi();
    }

    private void readPaths() {
        videoPath = getIntent().getStringExtra("videoPath");
        zipPath = getIntent().getStringExtra("zipPath");
    }

    private void showUploadLoading() {
        loadingView.setVisibility(View.VISIBLE);
        Animation mAnimation = AnimationUtils.loadAnimation(this, Res.AnimRes.gl_facedetect_rotate_upload_process);
        loadingView.startAnimation(mAnimation);
    }

    private void hideUploadLoading() {
        loadingView.setVisibility(View.GONE);
        if (loadingView.getAnimation() != null) {
            loadingView.clearAnimation();
        }
    }

    private void initViews() {
        previewView = findViewById(Res.IdRes.iv_preview);
        loadingView = findViewById(Res.IdRes.iv_loading);
        screenHeightView = findViewById(Res.IdRes.v_measure_screenHeight);
        View backButton = findViewById(Res.IdRes.fl_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns -1000 at once, the same retry code the result screen uses;
                // onDestroy cancels the uploads.
                setResult(-1000);
                finish();
            }
        });
        View giveUpButton = findViewById(Res.IdRes.tv_give_up);
        giveUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGiveUpDialog();
            }
        });
        // Measures once after the first layout, then removes itself so later layouts do not move
        // the button again.
        screenHeightView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                screenHeight = ViewUtils.getViewTopOffset(LoopUploadActivity.this, screenHeightView);
                viewBottom = screenHeightView.getY() + screenHeightView.getHeight();
                screenHeightView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                View backButton = findViewById(Res.IdRes.fl_back);
                adjustBackButtonMargin(backButton);
            }
        });
    }

    private void adjustBackButtonMargin(View backButton) {
        // 0 means no offset was measured, so the layout's own margin stays.
        if (screenHeight == 0 || backButton == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = backButton.getLayoutParams();
        // Only RelativeLayout parameters are adjusted; any other parent leaves the button as laid
        // out.
        if (backButton.getLayoutParams() == null || !(backButton
                .getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        // Places the button 5 dp below the offset reported by ViewUtils.getViewTopOffset.
        newLayoutParams.topMargin = screenHeight + ScreenUtils.dpToPx(5.0F);
        backButton.setLayoutParams(newLayoutParams);
    }

    private float offsetX = 0;
    private float viewBottom = 0;

    private void showGiveUpDialog() {
        dialog = new CommonDialog(this);
        dialog.setContent(getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_));
        dialog.setLeftButton(getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_continue_uploading), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loader is shown again before the state is handled, because the failure path
                // hides it in showErrorDialog.
                showUploadLoading();
                dialog.dismiss();
                handleContinueUpload();
            }
        });
        dialog.setRightButton(getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_give_up_uploading), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setting a result; the uploads are cancelled in onDestroy.
                hideUploadLoading();
                finish();
                dialog.dismiss();
            }
        });
        // Back or a tap outside closes the dialog as continue does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                showUploadLoading();
                handleContinueUpload();
            }
        });
        // Set before show, so callbacks arriving while the dialog is up are only recorded.
        markGivingUp();
        dialog.show();
    }

    private void showErrorDialog(String title, String content) {
        hideUploadLoading();
        dialog = new CommonDialog(this);
        dialog.setTitle(title);
        dialog.setContent(content);
        // Neither back nor an outside tap can close it, so the only exit is the button, which
        // returns -1000.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightButton(getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_determine), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setResult(-1000);
                finish();
            }
        });
        dialog.show();
    }

    private void markGivingUp() {
        isGivingUp = true;
    }

    private void handleContinueUpload() {
        // Clearing the flag first lets later callbacks act normally. States reached while the
        // dialog was open are replayed: 2 starts recognition, and 3 or 4 show the failure dialog.
        // Status 1, or the initial 0, waits for the next callback.
        isGivingUp = false;
        switch (uploadStatus) {
            case 2:
                cleanupAndRecognize();
                break;
            case 3:
            case 4:
                showErrorDialog(getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_upload_failure), getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_));
                break;
            case 1:
            default:
                break;
        }
    }

    private void loadPreviewFrame() {
        MediaMetadataRetriever mMeteDataRetriever = null;
        try {
            mMeteDataRetriever = new MediaMetadataRetriever();
            // An empty path, a missing file or any failure only shows a toast; startUpload rejects
            // the same cases before uploading.
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtil.show(this, getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
            } else {
                File file = new File(videoPath);
                if (file.exists()) {
                    mMeteDataRetriever.setDataSource(file.getAbsolutePath());
                    // With no time argument the retriever picks a representative frame.
                    Bitmap bitmap = mMeteDataRetriever.getFrameAtTime();
                    // If blurring fails, the unblurred frame is shown instead.
                    try {
                        bitmap = FastBlur.blur(bitmap, 30, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    previewView.setImageBitmap(bitmap);
                } else {
                    ToastUtil.show(this, getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));
        } finally {
            // Released in finally so the native retriever is freed on every path.
            if (mMeteDataRetriever != null) {
                try {
                    mMeteDataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the result screen, such as -1000 for retry or a mapped code like 1301,
        // is passed on unchanged, and this screen closes.
        setResult(resultCode, data);
        finish();
    }

    private void startUpload() {
        showUploadLoading();
        // Both files must exist and be non-empty; otherwise nothing is uploaded and a toast is
        // shown.
        if (isFileValid(videoPath) && isFileValid(zipPath)) {
            // Sets NosUploadClient as the service on the shared manager before either upload is
            // queued.
            FileUploadManager.getInstance().setUploadService(new NosUploadClient());
            // The returned request id is kept so the other listener or onDestroy can cancel this
            // upload.
            int videoRequestId = FileUploadManager.getInstance()
                    .upload(new UploadInfo(videoPath, "video/mp4"), new UploadResultListener() {
                        @Override
                        public void onResult(String url, String etag, String objectKey) {
                            videoUpload.setUrl(url);
                            videoUpload.setEtag(etag);
                        }

                        @Override
                        public void onProgress(long v1, long v2) {
                            // Once the other upload has failed, progress is ignored, so
                            // uploadStatus keeps 3 instead of going back to 1.
                            if (zipUpload.isFailed()) {
                                return;
                            }
                            uploadStatus = 1;
                            if (isGivingUp) {
                                return;
                            }
                            // Stores progress as a whole percentage through setRetryCount: 512 of
                            // 2048 bytes gives 25.
                            videoUpload.setRetryCount((int) (v1 * 1.0 / v2 * 100));
                            onUploadProgress();
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(String key) {
                            // State 1 marks success, and the key is kept through setErrorMessage.
                            videoUpload.setState(1);
                            videoUpload.setErrorMessage(key);
                            // Recognition waits until the other upload also reports done. If the
                            // give-up dialog is open, handleContinueUpload starts recognition
                            // later from status 2.
                            if (zipUpload.isDone()) {
                                uploadStatus = 2;
                                if (!isGivingUp) {
                                    cleanupAndRecognize();
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            videoUpload.setState(2);
                            uploadStatus = 3;
                            if (!isGivingUp) {
                                handleUploadError(errorCode, msg);
                            }
                            // A failure in one upload cancels the other by its request id, since
                            // recognition needs both.
                            FileUploadManager.getInstance().cancel(zipUpload.getStatusCode());
                        }

                        @Override
                        public void onCancel() {
                            // Status 4 leads to the failure dialog if the user continues from the
                            // give-up dialog.
                            uploadStatus = 4;
                            FileUploadManager.getInstance().cancel(zipUpload.getStatusCode());
                        }
                    });
            // The field initializers give non-null objects before this point, so the listeners
            // never dereference null. The new object holds the request id used for cancelling.
            videoUpload = new UploadStatus();
            videoUpload.setObjectKey(videoPath);
            videoUpload.setStatusCode(videoRequestId);
            int zipRequestId = FileUploadManager.getInstance()
                    .upload(new UploadInfo(zipPath, "application/zip"), new UploadResultListener() {
                        @Override
                        public void onResult(String url, String etag, String objectKey) {
                            zipUpload.setUrl(url);
                            zipUpload.setEtag(etag);
                        }

                        @Override
                        public void onProgress(long v1, long v2) {
                            if (videoUpload.isFailed()) {
                                return;
                            }
                            uploadStatus = 1;
                            if (isGivingUp) {
                                return;
                            }
                            zipUpload.setRetryCount((int) (v1 * 1.0 / v2 * 100));
                            onUploadProgress();
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onSuccess(String key) {
                            zipUpload.setState(1);
                            zipUpload.setErrorMessage(key);
                            if (videoUpload.isDone()) {
                                uploadStatus = 2;
                                if (!isGivingUp) {
                                    cleanupAndRecognize();
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            zipUpload.setState(2);
                            uploadStatus = 3;
                            if (!isGivingUp) {
                                handleUploadError(errorCode, msg);
                            }
                            FileUploadManager.getInstance().cancel(videoUpload.getStatusCode());
                        }

                        @Override
                        public void onCancel() {
                            uploadStatus = 4;
                            FileUploadManager.getInstance().cancel(videoUpload.getStatusCode());
                        }
                    });
            zipUpload = new UploadStatus();
            zipUpload.setObjectKey(zipPath);
            zipUpload.setStatusCode(zipRequestId);
        } else {
            ToastUtil.show(this, getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_file_does_not_exist));

        }
    }

    /**
     * 804 goes to the result screen in in-process mode; there 804 is not a retry code, so it shows
     * a close button and returns 1301. Other codes show the non-cancellable failure dialog.
     */
    private void handleUploadError(int errorCode, String msg) {
        if (errorCode == 804) {
            FaceDetectResultActivity.launch(LoopUploadActivity.this, FaceDetectResultActivity.RESULT_TYPE_ERROR, errorCode, msg, true, 1);
        } else {
            showErrorDialog(getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_upload_failure), getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_));
        }
    }

    private void cleanupAndRecognize() {
        // Local files are deleted once both are uploaded; recognition uses only the uploaded URLs.
        FileUtils.deletePath(videoPath);
        FileUtils.deletePath(zipPath);
        // The video's etag is passed as the video id.
        recognizeFace(
                videoUpload.getEtag(), videoUpload.getUrl(), zipUpload.getUrl());
    }

    private UploadStatus videoUpload = new UploadStatus();
    private UploadStatus zipUpload = new UploadStatus();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogMaker.dismissDialog();
        // Cancels both uploads by request id, whatever the exit path.
        FileUploadManager.getInstance().cancel(zipUpload.getStatusCode());
        FileUploadManager.getInstance().cancel(videoUpload.getStatusCode());
    }

    public boolean isFileValid(String filePath) {
        try {
            File file = new File(filePath);
            // A null path makes the File constructor throw, which is caught and reported as
            // invalid.
            if (TextUtils.isEmpty(filePath) || !file.exists() || file.length() <= 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void recognizeFace(String videoId, String videoUrl, String gestureZipUrl) {
        // Progress dialog, dismissed first thing in the callback.
        DialogMaker.showDialog(this, getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_face_recognition______________));
        recognizer.checkFaceVideo(videoId, videoUrl, gestureZipUrl,
                new ResultCallback<HttpResult<Boolean>>() {
                    @Override
                    public void onResult(HttpResult<Boolean> httpResult) {
                        DialogMaker.dismissDialog();
                        // Code 804 goes straight to the error result screen. Any other response
                        // counts as passed only if its data is non-null and true, so a null result
                        // or missing data is a failure.
                        if (httpResult != null && httpResult.getStatus() != null && httpResult
                                .getStatus()
                                .getCode() == 804) {
                            handleResult(httpResult, true, 1);
                        } else {
                            handleRecognitionResult(httpResult != null
                                    && httpResult.getData() != null
                                    && httpResult.getData());
                        }
                    }
                });
    }

    private void handleRecognitionResult(boolean isSuccess) {
        if (isSuccess) {
            // Passing the check leads to a second call that submits both URLs for the final
            // verdict.
            submitRecognition();
        } else {
            showErrorDialog(getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_recognition_failure), getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required));
        }
    }

    private void submitRecognition() {
        DialogMaker.showDialog(this, getResources().getString(Res.StringRes.gl_facedetect_serviceshortvideo_loop_upload_activity_face_recognition______________));
        recognizer.submitFaceVideo(videoUpload.getUrl(), zipUpload.getUrl(),
                new ResultCallback<HttpResult<VerifyResult>>() {
                    @Override
                    public void onResult(HttpResult<VerifyResult> result) {
                        DialogMaker.dismissDialog();
                        // Valid and invalid verdicts reach the result screen with codes 1 and
                        // 1100, which resolveResultCode passes through unchanged. Neither is a
                        // retry code, so that screen closes itself after the countdown.
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            if (result.getData().valid) {
                                FaceDetectResultActivity.launch(LoopUploadActivity.this, FaceDetectResultActivity.RESULT_TYPE_SUCCESS, 1, result
                                        .getData().msg, true, 1);
                            } else {
                                FaceDetectResultActivity.launch(LoopUploadActivity.this, FaceDetectResultActivity.RESULT_TYPE_REJECTED, 1100, result
                                        .getData().msg, true, 1);
                            }
                        } else {
                            // Any other response goes through BaseActivity.handleResult.
                            handleResult(result, true, 1);
                        }
                    }
                });
    }

    // 上传进度回调，目前不做处理
    private void onUploadProgress() {
    }

}

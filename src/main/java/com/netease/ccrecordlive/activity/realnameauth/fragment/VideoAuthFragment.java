/*
 * Runs the video step of real-name verification: the user records or picks a video, which is
 * checked, uploaded, and its remote URL passed to the host's AuthStepListener on commit. The add
 * button or failed panel opens a RnaSelectAuthMediaPopWindow, whose callbacks start the camera
 * (request 1002) or gallery (request 1001); onActivityResult feeds the returned Uri to
 * handleVideoUri, which validates name and size, shows a thumbnail and starts a FileUploadTask.
 * The uploading flag and uploadedVideoUrl decide whether commit proceeds. A successful upload
 * saves the local Uri and remote URL through UserSettings, restoreVideoInfo reloads them when the
 * view is recreated, and clearVideo erases them.
 */
package com.netease.ccrecordlive.activity.realnameauth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.stats.PairKey;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.FileUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.upload.FileUploadFactory;
import com.netease.cc.utils.upload.FileUploadTask;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.realnameauth.callback.AuthStepListener;
import com.netease.ccrecordlive.activity.realnameauth.views.RnaSelectAuthMediaPopWindow;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VideoAuthFragment extends Fragment implements
        RnaSelectAuthMediaPopWindow.OnAuthMediaSelectListener {
    @BindView(R.id.layout_op_intro)
    FrameLayout mLayoutOpIntro;
    @BindView(R.id.layout_upload_state)
    FrameLayout mLayoutUploadState;
    @BindView(R.id.tv_progress)
    TextView mTvProgress;
    /**
     * Taken from the host in onAttach, or from getContext in onViewCreated, and cleared in
     * onDestroyView.
     */
    AuthStepListener listener;
    @BindView(R.id.btn_remove_resource)
    ImageView mBtnRemoveResource;
    @BindView(R.id.layout_upload_failed_state)
    FrameLayout mLayoutUploadFailedState;
    @BindView(R.id.tv_agree_anchor_agreement)
    TextView mAgreementTv;
    @BindView(R.id.btn_playvideo)
    ImageView mBtnPlayvideo;
    @BindView(R.id.img_video_thumbnail)
    ImageView mImgVideoThumbnail;
    /**
     * Remote URL of the last successful upload; blank means nothing is uploaded.
     */
    private String uploadedVideoUrl = "";
    /**
     * Local Uri of the chosen video, saved alongside the remote URL.
     */
    Uri videoUri;
    /**
     * Compared against the lowercased extension, so "MP4" matches.
     */
    private static final List<String> supportedVideoFormats = Arrays.asList("mp4", "3gp");
    private RnaSelectAuthMediaPopWindow sourcePopup;
    private FileUploadTask uploader;
    private Unbinder unbinder;
    /**
     * True from the moment startUpload hands the path to the uploader until onSuccess, onError,
     * clearVideo or onDestroyView resets it.
     */
    private boolean uploading = false;
    /**
     * Attached only in showUploadedState and removed in clearVideo, so the thumbnail plays the
     * video only in the uploaded state.
     */
    private View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playVideo();

            BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/VideoAuthFragment", "onClick", "106", v);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_auth, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthStepListener) {
            listener = (AuthStepListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(AppResHelper.getString(R.string.text_declare_allow_agreement));
        // Characters from offset 8 up to offset 16 of the declaration text become a link opening
        // the user agreement in a dialog on this fragment's child manager; the offsets depend on
        // that string resource.
        spannableStringBuilder.setSpan(new ColoredClickableSpan() {
            @Override
            public void onClick(View widget) {
                PopupWebViewFragment.showUrl(getChildFragmentManager(), ServerUrls.userAgreementUrl);
                widget.invalidate();

                BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/VideoAuthFragment", "onClick", "132", widget);
            }
        }, 8, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // removes the pressed background.
        mAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreementTv.setText(spannableStringBuilder);
        mAgreementTv.setHighlightColor(Color.TRANSPARENT);

        // Runs after binding because it writes to the thumbnail and layouts.
        restoreVideoInfo();

        if (listener == null && getContext() instanceof AuthStepListener) {
            listener = (AuthStepListener) getContext();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (IllegalStateException ignored) {
            }
        }

        listener = null;

        // The upload's callbacks write to views that were just unbound, so the running task is
        // cancelled here.
        FileUploadTask.cancelTask(uploader);
        uploading = false;
    }

    @OnClick({R.id.btn_add_video_resource, R.id.btn_previous_step, R.id.btn_commit, R.id.btn_remove_resource, R.id.layout_upload_failed_state})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_video_resource:
                showSourceChooser();
                break;
            case R.id.layout_upload_failed_state:
                showSourceChooser();
                break;
            case R.id.btn_remove_resource:
                clearVideo();
                break;
            case R.id.btn_previous_step:
                listener.goToStep(1);
                break;
            case R.id.btn_commit:
                ClickEventReporter.buildAndPostLog("clk_mob_12_41",
                        "-2", PairKey.join("G10321","155182"));
                // Commit passes the remote URL on only when isUploadReady accepts it.
                if (isUploadReady()) {
                    listener.goToPage(uploadedVideoUrl);
                }
                break;
            default:
                break;
        }
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/VideoAuthFragment", "onClick", "158", view);
    }

    private boolean isUploadReady() {
        // Both a blank URL and a running upload refuse commit; a URL from an earlier success stays
        // set while a replacement uploads, and uploading blocks it until that upload ends.
        boolean uploaded = !StringUtils.isBlank(uploadedVideoUrl);
        if (uploaded && !uploading) {
            return true;
        } else {
            UITools.showToastByResId(AppContext.getInstance(), R.string.tips_please_upload_video, 0);
            return false;
        }
    }

    /**
     * The popup is built once and reused; calling this while it is showing dismisses it, so the
     * method toggles.
     */
    private void showSourceChooser() {
        if (getActivity() == null) {
            return;
        }
        if (sourcePopup == null) {
            sourcePopup = new RnaSelectAuthMediaPopWindow(getContext(), 2, this);
            sourcePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sourcePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (sourcePopup.isShowing()) {
            sourcePopup.dismiss();
            return;
        }

        sourcePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, and the gallery and camera results are handled
        // identically.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                case 1002:
                    handleVideoUri(data.getData());
                    break;
                default:
                    break;
            }
        }
    }

    private void handleVideoUri(Uri uri) {
        Log.debug("TAG_REAL_NAME_AUTH","uri data:"+ uri,true);
        FileUtils.FileInfo fileInfo = FileUtils.getFileInfo(getActivity(), uri);
        if (fileInfo == null) {
            UITools.showToast(AppContext.getInstance(), "请使用其他应用选择视频", 0);
            return;
        }

        // Both validators show their own toast, so failure returns without further feedback.
        if (!isValidVideoFormat(fileInfo.name) || !isValidVideoSize(fileInfo.size)) {
            return;
        }

        // The views switch to the upload state before startUpload; if it throws
        // FileNotFoundException, the failed panel is shown over that state.
        try {
            loadThumbnail(uri);
            videoUri = uri;
            mLayoutOpIntro.setVisibility(View.GONE);
            mLayoutUploadState.setVisibility(View.VISIBLE);
            mLayoutUploadFailedState.setVisibility(View.GONE);
            mTvProgress.setVisibility(View.VISIBLE);
            startUpload();
        } catch (FileNotFoundException e) {
            Log.debug("TAG_REAL_NAME_AUTH","Upload Video Failed",e,true);
            uploading = false;
            mTvProgress.setText("");
            mLayoutUploadFailedState.setVisibility(View.VISIBLE);
        }
    }

    private void startUpload() throws FileNotFoundException {
        // Cancelling the previous task first leaves one uploader updating the progress and URL.
        FileUploadTask.cancelTask(uploader);
        uploader = new FileUploadTask();
        uploader.setProgressListener(new FileUploadFactory.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                // A percent of 42 becomes "42%".
                mTvProgress.setText(String.format(Locale.getDefault(), "%d%%", percent));
            }
        });
        String path = FileUtils.getFilePath(getActivity(), videoUri);
        // Set before the upload begins so a commit during the transfer is refused.
        uploading = true;
        uploader.startUpload(path, new FileUploadFactory.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                Log.debug("TAG_REAL_NAME_AUTH","upload:"+url,false);
                uploadedVideoUrl = url;
                uploading = false;
                showUploadedState();
                // Saved only after the URL is set, so restoreVideoInfo gets the Uri and URL from
                // the same upload.
                saveVideoInfo();
            }

            @Override
            public void onError(int errorType) {
                Log.e("TAG_REAL_NAME_AUTH","upload failed errortype" + errorType,true);
                // uploadedVideoUrl is cleared so the shown video is not paired with an older URL.
                // The failed panel lets the user choose a source again.
                uploadedVideoUrl = "";
                uploading = false;
                UITools.showToastByResId(AppContext.getInstance(), R.string.tips_upload_failed, 0);
                mTvProgress.setText("");
                mLayoutUploadFailedState.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showUploadedState() {
        mTvProgress.setVisibility(View.GONE);
        mBtnPlayvideo.setVisibility(View.VISIBLE);
        mBtnRemoveResource.setVisibility(View.VISIBLE);
        mImgVideoThumbnail.setOnClickListener(thumbnailClickListener);
    }

    private void saveVideoInfo() {
        if (videoUri != null) {
            UserSettings.saveVideoAuth(videoUri.toString(), uploadedVideoUrl);
        }
    }

    private void restoreVideoInfo() {
        // Index 0 holds the local Uri and index 1 the remote URL, as saveVideoInfo writes them; a
        // blank Uri, which clearVideo saves, means nothing is restored.
        String[] videoAuth = UserSettings.getVideoAuth();
        if (!StringUtils.isBlank(videoAuth[0])) {
            Log.debug("TAG_REAL_NAME_AUTH","video info:" + Arrays.toString(videoAuth),false);
            videoUri = Uri.parse(videoAuth[0]);
            loadThumbnail(videoUri);
            // The restored state does not re-upload and uploading stays false, so commit accepts
            // the restored URL.
            uploadedVideoUrl = videoAuth[1];
            showUploadedState();
            mLayoutOpIntro.setVisibility(View.GONE);
            mLayoutUploadState.setVisibility(View.VISIBLE);
        }
    }

    private void loadThumbnail(Uri uri) {
        try {
            Bitmap videoThumbnail = FileUtils.getVideoThumbnail(getActivity(), uri);
            mImgVideoThumbnail.setImageBitmap(videoThumbnail);
        } catch (FileNotFoundException e) {
            // A thumbnail that cannot be read shows a black placeholder instead.
            mImgVideoThumbnail.setImageDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    private void playVideo() {
        if (videoUri != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The player is given the remote URL, not the local Uri.
            i.setDataAndType(Uri.parse(uploadedVideoUrl), "video/*");
            startActivity(i);
        }
    }

    private void clearVideo() {
        FileUploadTask.cancelTask(uploader);
        uploading = false;
        uploadedVideoUrl = "";
        videoUri = null;
        mBtnPlayvideo.setVisibility(View.GONE);
        mLayoutOpIntro.setVisibility(View.VISIBLE);
        mImgVideoThumbnail.setOnClickListener(null);
        mLayoutUploadState.setVisibility(View.GONE);
        mBtnRemoveResource.setVisibility(View.GONE);
        mLayoutUploadFailedState.setVisibility(View.GONE);

        //清空本地保存数据
        UserSettings.saveVideoAuth("", "");
    }

    public boolean isValidVideoFormat(String name) {
        if (StringUtils.isNotEmpty(name) && name.contains(".")) {
            // The extension is everything after the last dot: "clip.final.MP4" gives "MP4" and is
            // accepted, a name ending in "." gives an empty extension and is rejected.
            String extension = name.substring(name.lastIndexOf(".") + 1, name.length());
            if (supportedVideoFormats.contains(extension.toLowerCase())) {
                return true;
            }
        }

        UITools.showToastByResId(AppContext.getInstance(), R.string.tips_video_format_is_not_valid, 0);
        return false;
    }

    public boolean isValidVideoSize(long size) {
        // The limit is 50 * 1024 * 1024 = 52,428,800 bytes; a size of 0 or below is rejected too.
        if (size > 0 && size <= 50 * 1024 * 1024) {
            return true;
        }

        UITools.showToastByResId(AppContext.getInstance(), R.string.tips_video_size_is_too_large, 0);
        return false;
    }

    @Override
    public void onTakeMedia(int type) {
        // The type argument is ignored; this fragment only asks for video.
        recordVideo();
    }

    @Override
    public void onPickMedia(int type) {
        pickVideoFromGallery();
    }

    private void pickVideoFromGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("video/*");
        Intent chooser = Intent.createChooser(pickIntent, "选择视频");
        startActivityForResult(chooser, 1001);
    }

    private void recordVideo() {
        // The capture intent is started only when the permission check returns true.
        if (PermissionChecker.checkCameraPermission(getActivity(), hashCode(), AppResHelper.getString(R.string.txt_camera_for_video_upload))) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 1002);
        }
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Drawn without underline in a fixed blue; each use supplies its own onClick.
     */
    public abstract static class ColoredClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#0093fb"));
        }
    }
}

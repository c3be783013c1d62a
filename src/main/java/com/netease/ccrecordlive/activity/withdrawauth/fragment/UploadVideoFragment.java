/*
 * Drives the video step of a withdraw-auth flow: the user picks or records a video, the fragment
 * checks its extension and size, uploads it with a FileUploadTask, and shows progress, failure, or
 * a playable thumbnail. Its state is held in videoUri, videoUrl and the uploading flag.
 * onViewCreated restores that state from the host activity's info object and onDestroy writes it
 * back, so a chosen but not yet uploaded video is uploaded again when the view is rebuilt. Commit
 * copies videoUrl into info.video and asks the host to submit, and it only proceeds once an upload
 * has finished.
 */
package com.netease.ccrecordlive.activity.withdrawauth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.common.log.Logger;
import com.netease.cc.common.okhttp.ApiUrls;
import com.netease.cc.fileshare.FileUriHelper;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.FileUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.upload.FileUploadFactory;
import com.netease.cc.utils.upload.FileUploadTask;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.realnameauth.fragment.PopupWebViewFragment;
import com.netease.ccrecordlive.activity.realnameauth.fragment.VideoAuthFragment;
import com.netease.ccrecordlive.activity.realnameauth.views.RnaSelectAuthMediaPopWindow;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 上传视频认证fragment，注意：视频上传成功后被保存为本地uri以及视频文件网络地址
 * 当uploading为true时禁止一切退出和返回该界面的操作。
 */
public class UploadVideoFragment extends BaseWithdrawAuthFragment implements View.OnClickListener,
		RnaSelectAuthMediaPopWindow.OnAuthMediaSelectListener {

	/**
	 * Compared against the lowercased text after the last dot of the chosen file's name; e.g.
	 * "Clip.MP4" gives "mp4" and passes, while "clip.mov" is rejected.
	 */
	private static final List<String> SUPPORTED_FORMATS = Arrays.asList("mp4", "3gp");

	ImageView addVideoButton;
	FrameLayout introLayout;
	ImageView thumbnailView;
	TextView progressText;

	ImageView playButton;
	ImageView removeButton;

	FrameLayout uploadStateLayout;
	FrameLayout uploadFailedLayout;

	TextView agreementText;

	TextView previousStepButton;
	TextView commitButton;
	/**
	 * Local Uri of the chosen video, or null when nothing is chosen; it feeds the thumbnail, the
	 * upload path and playback.
	 */
	private Uri videoUri;
	/**
	 * Remote address from a successful upload; empty until then and set back to empty on upload
	 * error or removal, and commit is refused while it is empty.
	 */
	private String videoUrl = "";
	/**
	 * Set just before an upload starts and cleared by either callback or by a failed path lookup;
	 * hasUnsavedChanges reports it and validateVideo blocks commit on it.
	 */
	private boolean uploading = false;

	private RnaSelectAuthMediaPopWindow sourcePopup;
	/**
	 * At most one task is kept; it is cancelled before a new one starts, on removal and when the
	 * view is destroyed.
	 */
	private FileUploadTask uploader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_auth, container, false);
		bindViews(view);
		return view;
	}

	/**
	 * Only these five views get this fragment as click listener; the thumbnail gets its own
	 * listener later, in showUploadedState.
	 */
	private void bindViews(View view) {
		addVideoButton = view.findViewById(R.id.btn_add_video_resource);
		introLayout = view.findViewById(R.id.layout_op_intro);
		thumbnailView = view.findViewById(R.id.img_video_thumbnail);
		progressText = view.findViewById(R.id.tv_progress);
		playButton = view.findViewById(R.id.btn_playvideo);
		uploadStateLayout = view.findViewById(R.id.layout_upload_state);
		uploadFailedLayout = view.findViewById(R.id.layout_upload_failed_state);
		removeButton = view.findViewById(R.id.btn_remove_resource);
		previousStepButton = view.findViewById(R.id.btn_previous_step);
		commitButton = view.findViewById(R.id.btn_commit);
		agreementText = view.findViewById(R.id.tv_agree_anchor_agreement);

		addVideoButton.setOnClickListener(this);
		previousStepButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		uploadFailedLayout.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		SpannableStringBuilder sbStringBuilder = new SpannableStringBuilder(
				AppResHelper.getString(R.string.text_declare_allow_agreement));
		// Characters 8 to 16 of the agreement text (end exclusive) become a clickable span that
		// opens the user-agreement page in a popup web view.
		sbStringBuilder.setSpan(new VideoAuthFragment.ColoredClickableSpan() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null) {
					PopupWebViewFragment.showUrl(getChildFragmentManager(), ApiUrls
							.buildFeUrl(ServerUrls.userAgreementUrl));
				}
				view.invalidate();
				BehaviorLog.logClick("com/netease/ccrecordlive/activity/withdrawauth/fragment/UploadVideoFragment",
						"onClick", "160", view);
			}
		}, 8, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is what lets the span receive taps, and the transparent highlight
		// hides the press color.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setText(sbStringBuilder);
		agreementText.setHighlightColor(Color.TRANSPARENT);

		// Runs after the views are bound because it toggles their visibility and may start an
		// upload.
		restoreVideoState();
	}

	private void restoreVideoState() {
		/*
		* 如果没有选过视频那么就不需要初始化默认的视频填写界面
		* 如果有过选择过视频,且该视频没有上传到后台但是已经存了好，那么就开始重新上传
		* 如过过选择过视频，且该视频已经上传到后台，那么视频的本地uri和后台uri都不能为空
		* 开启上传操作实例
		* */
		String videoLocalUri = getAuthActivity().info.videoLocalUri;
		String video = getAuthActivity().info.video;
		if (StringUtils.isNotEmpty(videoLocalUri)) {
			videoUri = Uri.parse(videoLocalUri);
			showThumbnail(videoUri);
			if (StringUtils.isNotEmpty(video)) {
				// Restoring the url here lets commit succeed without uploading again.
				videoUrl = video;
				showUploadedState();
				introLayout.setVisibility(View.GONE);
				uploadStateLayout.setVisibility(View.VISIBLE);
			} else {
				introLayout.setVisibility(View.GONE);
				uploadStateLayout.setVisibility(View.VISIBLE);
				startUpload();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the task so its callbacks stop driving views that are gone; the uploading flag
		// is left as it is.
		FileUploadTask.cancelTask(uploader);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_add_video_resource) {
			showSourcePopup();
		} else if (id == R.id.btn_previous_step) {
			getAuthActivity().setStep(0);
		} else if (id == R.id.btn_remove_resource) {
			resetVideo();
		} else if (id == R.id.layout_upload_failed_state) {
			// A failed upload is retried by choosing a source again, not by re-sending the same
			// file.
			showSourcePopup();
		} else if (id == R.id.btn_commit) {
			if (validateVideo()) {
				// Besides onDestroy, this is the only place info.video is written, so submitAuth
				// sees the url just uploaded.
				getAuthActivity().info.video = videoUrl;
				getAuthActivity().submitAuth();
			}
		}
		BehaviorLog.logClick("com/netease/ccrecordlive/activity/withdrawauth/fragment/UploadVideoFragment", "onClick",
				"207", v);
	}

	private void resetVideo() {
		// Cancels any running upload before the fields are cleared and the intro layout is shown
		// again.
		FileUploadTask.cancelTask(uploader);
		uploading = false;
		videoUrl = "";
		videoUri = null;
		playButton.setVisibility(View.GONE);
		introLayout.setVisibility(View.VISIBLE);
		thumbnailView.setOnClickListener(null);
		uploadStateLayout.setVisibility(View.GONE);
		removeButton.setVisibility(View.GONE);
		uploadFailedLayout.setVisibility(View.GONE);
	}

	private boolean validateVideo() {
		// The upload flag is checked too because startUpload leaves the previous url in videoUrl
		// while a new upload runs.
		if (StringUtils.isEmpty(videoUrl) || uploading) {
			ToastUtil.showToastRes(AppContext.getInstance(), R.string.tips_please_upload_video, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	private void showSourcePopup() {
		if (getAuthActivity() == null) {
			return;
		}
		// Created once and reused; the full-screen size lets it cover the whole decor view.
		if (sourcePopup == null) {
			sourcePopup = new RnaSelectAuthMediaPopWindow(getContext(), 2, this);
			sourcePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			sourcePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Acts as a toggle: a request while the popup is showing dismisses it.
		if (sourcePopup.isShowing()) {
			sourcePopup.dismiss();
		} else {
			sourcePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		}
	}

	@Override
	public void onTakeMedia(int maxDuration) {
		// maxDuration is ignored here and no duration extra is put on the capture intent.
		openCamera();
	}

	@Override
	public void onPickMedia(int maxDuration) {
		openGalleryPicker();
	}

	private void openGalleryPicker() {
		// The permission request code is offset from hashCode() so that it differs from the one
		// openCamera uses; when the check fails, this call starts no picker.
		if (PermissionChecker.checkPermission(getActivity(), hashCode() + 1001,
				AppResHelper.getString(R.string.txt_camera_for_video_upload))) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("video/*");
			Intent wrapperIntent = Intent.createChooser(intent, "选择视频");
			// Request code 1001 marks a gallery pick and 1002 a camera capture; onActivityResult
			// handles both the same way.
			startActivityForResult(wrapperIntent, 1001);
		}
	}

	private void openCamera() {
		if (PermissionChecker.checkPermission(getActivity(), hashCode() + 1002,
				AppResHelper.getString(R.string.txt_camera_for_video_upload))) {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(intent, 1002);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1001 || requestCode == 1002) {
				Uri uri = data.getData();
				handleVideoUri(uri);
			}
		}
	}

	private void handleVideoUri(Uri uri) {
		FileUtils.FileInfo info = FileUtils.getFileInfo(getActivity(), uri);
		// A null info means the returned Uri gave no name and size, so the user is asked to pick
		// with another app.
		if (info == null) {
			ToastUtil.showToast(AppContext.getInstance(), "请使用其他应用选择视频", Toast.LENGTH_SHORT);
			return;
		}
		// Each check shows its own toast on failure; the format check runs first, so a file with
		// an unsupported format never reaches the size toast.
		if (!isValidFormat(info.name) || !isValidSize(info.size)) {
			return;
		}

		// videoUri is replaced before startUpload reads it, and the failed layout is hidden and
		// the progress text shown in case an earlier attempt failed.
		showThumbnail(uri);
		this.videoUri = uri;
		introLayout.setVisibility(View.GONE);
		uploadStateLayout.setVisibility(View.VISIBLE);
		uploadFailedLayout.setVisibility(View.GONE);
		progressText.setVisibility(View.VISIBLE);
		startUpload();
	}


	public boolean isValidFormat(String fileName) {
		if (StringUtils.isNotEmpty(fileName) && fileName.contains(".")) {
			String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
			if (SUPPORTED_FORMATS.contains(suffix.toLowerCase())) {
				return true;
			}
		}
		ToastUtil.showToastRes(AppContext.getInstance(), R.string.tips_video_format_is_not_valid, Toast.LENGTH_SHORT);
		return false;
	}

	public boolean isValidSize(long size) {
		// The limit is 50 MiB, 52,428,800 bytes; a size of 0 or less is rejected with the same
		// too-large toast.
		if (size <= 0 || size > 50 * 1024 * 1024) {
			ToastUtil.showToastRes(AppContext.getInstance(), R.string.tips_video_size_is_too_large, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	private void startUpload() {
		// Cancelling first keeps an older task from reporting progress or results over the new
		// one.
		FileUploadTask.cancelTask(uploader);
		uploader = new FileUploadTask();
		uploader.setProgressListener(new FileUploadFactory.ProgressListener() {
			@Override
			public void onProgress(int progress) {
				// For example, a progress of 42 is shown as "42%"; the doubled percent sign prints
				// one literal percent.
				progressText.setText(String.format(Locale.CHINA, "%d%%", progress));
			}
		});
		try {
			// If the path can't be resolved, the exception is thrown before uploading is set and
			// control goes to the catch, which shows the failed layout.
			String filePath = FileUtils.getFilePath(getActivity(), videoUri);
			//视频上传中
			uploading = true;
			uploader.startUpload(filePath, new FileUploadFactory.UploadCallback() {
				@Override
				public void onSuccess(String videoUrl) {
					// The parameter shadows the field, so the field is written through the
					// outer-class reference.
					UploadVideoFragment.this.videoUrl = videoUrl;
					uploading = false;
					showUploadedState();
				}

				@Override
				public void onError(int errorType) {
					Logger.error("UploadVideoFragment", "upload failed errortype" + errorType, true);
					UploadVideoFragment.this.videoUrl = "";
					uploading = false;
					ToastUtil.showToastRes(AppContext.getInstance(), R.string.tips_upload_failed, Toast.LENGTH_SHORT);
					// Clears the percent text and reveals the failed layout, whose click lets the
					// user choose a video again.
					progressText.setText("");
					uploadFailedLayout.setVisibility(View.VISIBLE);
				}
			});
		} catch (FileNotFoundException e) {
			Logger.warn("UploadVideoFragment", "startUploadVideo Failed", e, true);
			uploading = false;
			progressText.setText("");
			uploadFailedLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 视频上传成功后显示播放和删除按钮
	 */
	private void showUploadedState() {
		progressText.setVisibility(View.GONE);
		playButton.setVisibility(View.VISIBLE);
		removeButton.setVisibility(View.VISIBLE);
		// Tapping the thumbnail starts playback only from here on; resetVideo removes this
		// listener.
		thumbnailView.setOnClickListener(thumbnailClickListener);
	}

	private void showThumbnail(Uri uri) {
		try {
			thumbnailView.setImageBitmap(FileUtils.getVideoThumbnail(getActivity(), uri));
		} catch (FileNotFoundException e) {
			// Falls back to a plain black thumbnail when the video can't be opened.
			thumbnailView.setImageDrawable(new ColorDrawable(Color.BLACK));
		}
	}

	private View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			playVideo();
			BehaviorLog.logClick("com/netease/ccrecordlive/activity/withdrawauth/fragment/UploadVideoFragment",
					"onClick", "116", view);
		}
	};

	private void playVideo() {
		try {
			// Playback is skipped without notice if the Uri can't be resolved to a path or the
			// file no longer exists.
			File file = new File(FileUtils.getFilePath(getActivity(), videoUri));
			if (file.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				FileUriHelper.setFileIntent(AppContext.getInstance(), intent, "video/*", file, false);
				startActivity(intent);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否有未保存的选项，返回true时，不能退出当前Fragment
	 */
	@Override
	public boolean hasUnsavedChanges() {
		// Tied to the upload flag alone, so a chosen video whose upload failed does not count as
		// unsaved.
		return uploading;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After resetVideo both videoLocalUri and video are cleared to an empty string.
		if (videoUri != null) {
			// Saving both fields lets restoreVideoState rebuild the view: a Uri with an empty
			// video triggers a new upload, and a Uri with a url shows the uploaded state.
			getAuthActivity().info.videoLocalUri = videoUri.toString();
		} else {
			getAuthActivity().info.videoLocalUri = "";
		}
		getAuthActivity().info.video = videoUrl;
	}
}

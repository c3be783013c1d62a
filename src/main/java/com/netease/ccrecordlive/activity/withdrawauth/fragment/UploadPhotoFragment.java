/*
 * First step: the user fills the front and back ID card slots, each by camera or album, and moves
 * on once both hold an upload URL. A slot's pop window calls onTakeMedia or onPickMedia, which
 * record the slot in targetSide before launching. onActivityResult then copies album picks into
 * the slot's temp file, and both paths validate that file before the slot refreshes. Successful
 * URLs go into the activity's shared info on Next and when the view is destroyed, and
 * restorePhotos reads them back when the view is rebuilt.
 */
package com.netease.ccrecordlive.activity.withdrawauth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.netease.cc.common.log.Logger;
import com.netease.cc.fileshare.FileUriHelper;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapUtils;
import com.netease.cc.utils.file.UriFileUtils;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.albums.activity.AlbumIntentBuilder;
import com.netease.ccrecordlive.activity.albums.model.Photo;
import com.netease.ccrecordlive.activity.realnameauth.views.RnaIDCardPhotoUploadView;
import com.netease.ccrecordlive.activity.realnameauth.views.RnaSelectAuthMediaPopWindow;
import com.netease.ccrecordlive.activity.withdrawauth.WithdrawAuthActivity;
import com.netease.ccrecordlive.application.AppContext;

import java.io.File;

/**
 * 实名认证上传照片界面.
 */
public class UploadPhotoFragment extends BaseWithdrawAuthFragment
        implements OnClickListener, RnaSelectAuthMediaPopWindow.OnAuthMediaSelectListener {
    private final static String TAG = "UploadPhotoFragment";
    /**
     * Request code for the camera; album picks use 1, and onActivityResult branches on these two.
     */
    private final static int REQUEST_IMAGE_CAPTURE = 2;
    public RnaIDCardPhotoUploadView frontPhotoView;
    public RnaIDCardPhotoUploadView backPhotoView;
    private Button nextButton;
    /**
     * Side of the slot awaiting a result, 1 for front or 2 for back, as mapped by getPhotoView; it
     * must be set before any result arrives.
     */
    private int targetSide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params of the root from XML are not applied.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_withdrawauth_upload_photos, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        frontPhotoView = (RnaIDCardPhotoUploadView) view.findViewById(R.id.view_upload_id_card_font);
        backPhotoView = (RnaIDCardPhotoUploadView) view.findViewById(R.id.view_upload_id_card_back);

        nextButton = (Button) view.findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(this);

        // Types 1 and 2 are the same numbers that getPhotoView maps to front and back.
        frontPhotoView.setType(1);
        backPhotoView.setType(2);

        frontPhotoView.setAuthMediaPopWindowListener(this);
        backPhotoView.setAuthMediaPopWindowListener(this);

        // Runs during onCreateView, so the activity's info must already be set, which its onCreate
        // does before any step is shown.
        restorePhotos();
    }

    /** 恢复图片 */
    private void restorePhotos() {
        String frontUrl = getAuthActivity().info.frontPicture;
        String backUrl = getAuthActivity().info.backPicture;

        // Only non-empty URLs are restored, so an empty slot stays blank.
        if (StringUtils.isNotEmpty(frontUrl)) {
            frontPhotoView.setUploadImageByUrl(frontUrl);
        }
        if (StringUtils.isNotEmpty(backUrl)) {
            backPhotoView.setUploadImageByUrl(backUrl);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next_step) {
            // Next needs both sides uploaded; the check uses upload-success URLs, so a photo still
            // uploading counts as missing.
            if (StringUtils.isEmpty(backPhotoView.getUploadSuccessPhotoUrl())
                    || StringUtils.isEmpty(frontPhotoView.getUploadSuccessPhotoUrl())) {
                ToastUtil.showToast(AppContext.getInstance(),
                        AppResHelper.getString(R.string.tips_withdraw_auth_photo_count_not_suit), Toast.LENGTH_SHORT);
            } else {
                final WithdrawAuthActivity activity = getAuthActivity();
                activity.info.frontPicture = frontPhotoView.getUploadSuccessPhotoUrl();
                activity.info.backPicture = backPhotoView.getUploadSuccessPhotoUrl();

                // setStep(1) hides this fragment rather than removing it, so its views and upload
                // state survive.
                activity.setStep(1);
            }
        }

        BehaviorLog.logClick("com/netease/ccrecordlive/activity/withdrawauth/fragment/UploadPhotoFragment", "onClick", "115", v);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the slot as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // A null data intent or a wrong extra type throws inside this try and is only
                // logged.
                try {
                    Photo selectPhoto = (Photo) data.getSerializableExtra("selected_photo");
                    if (selectPhoto !=  null) {
                        saveSelectedPhoto(selectPhoto.getUri());
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, e);
                }
                break;
            case REQUEST_IMAGE_CAPTURE:
                // The camera wrote straight into the slot's temp file via EXTRA_OUTPUT, so only
                // validation and refresh remain.
                applyCapturedPhoto();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean hasUnsavedChanges() {
        // The views are null before onCreateView, which counts as nothing in progress; otherwise
        // an upload running on either side blocks a silent close.
        return frontPhotoView != null && backPhotoView != null
                && (frontPhotoView.isUploading() || backPhotoView.isUploading());
    }

    private void saveSelectedPhoto(Uri uri) {
        RnaIDCardPhotoUploadView photoView = getPhotoView(targetSide);
        if (photoView == null) {
            return;
        }
        File tempFile = photoView.getTempFile();
        if (tempFile == null) {
            return;
        }
        String savePath = tempFile.getPath();
        // The directory is everything before the first occurrence of the temp file name in its
        // path. For example, /cache/auth/front.jpg with name front.jpg gives /cache/auth/, so the
        // pick is copied over the same temp file the camera uses.
        savePath = savePath.substring(0, savePath.indexOf(photoView.getTempPhotoFileName()));
        UriFileUtils.saveUriToFile(AppContext.getInstance(),
                savePath, photoView.getTempPhotoFileName(), uri);
        // The copy is then validated and shown exactly like a camera shot.
        applyCapturedPhoto();
    }

    private void applyCapturedPhoto() {
        final RnaIDCardPhotoUploadView photoView = getPhotoView(targetSide);
        if (photoView == null) {
            return;
        }
        File tempFile = photoView.getTempFile();

        // A missing, oversized or non-PNG/JPG file leaves the slot unchanged; the size and type
        // checks each toast their reason.
        if (isValidPhotoFile(tempFile)) {
            photoView.refreshPhoto();
        }
    }

    @Override
    public void onTakeMedia(int side) {
        // Without the host activity nothing launches, and targetSide keeps its previous value.
        if (getAuthActivity() == null) {
            return;
        }
        targetSide = side;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            RnaIDCardPhotoUploadView view = getPhotoView(targetSide);
            // The camera needs the slot's temp file as its output target, so without it nothing
            // launches.
            if (view == null || view.getTempFile() == null) {
                return;
            }

            // The camera starts only when checkOrRequest returns true; the context hash is passed
            // along with the prompt text.
            if (getContext() != null && PermissionChecker.checkOrRequest(getActivity(),
                    getContext().hashCode(), AppResHelper.getString(R.string.txt_camera_for_photo_upload))) {
                // 相机权限
                Uri uri = FileUriHelper.getFileUri(getContext(), view.getTempFile());
                // The camera app writes the full-size photo to this Uri instead of returning only
                // a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } catch (ActivityNotFoundException e) {
            // With no camera app the stack trace is printed and nothing else happens.
            e.printStackTrace();
        }
    }

    @Override
    public void onPickMedia(int side) {
        if (getAuthActivity() == null) {
            return;
        }
        targetSide = side;
        AlbumIntentBuilder intentManager = new AlbumIntentBuilder(true);
        Intent intent = intentManager.createIntent(getActivity());
        // Request code 1 matches the album branch of onActivityResult, which reads the
        // selected_photo extra.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps info in step with the views so restorePhotos can refill them if the view is
        // rebuilt; empty URLs never overwrite saved ones.
        if (StringUtils.isNotEmpty(frontPhotoView.getUploadSuccessPhotoUrl())) {
            getAuthActivity().info.frontPicture = frontPhotoView.getUploadSuccessPhotoUrl();
        }
        if (StringUtils.isNotEmpty(backPhotoView.getUploadSuccessPhotoUrl())) {
            getAuthActivity().info.backPicture = backPhotoView.getUploadSuccessPhotoUrl();
        }
    }

    private RnaIDCardPhotoUploadView getPhotoView(int side) {
        // Any side other than 1 or 2 gives null, and every caller then returns without acting.
        if (side == 1) {
            return frontPhotoView;
        } else if (side == 2) {
            return backPhotoView;
        }
        return null;
    }

    private boolean isValidPhotoFile(File photoFile) {
        if (photoFile == null || !photoFile.exists()) {
            return false;
        }

        // 最大 4MB
        if (photoFile.length() > 4194304L) {
            // 4194304 bytes is 4 × 1024 × 1024; for example, a 5,000,000-byte photo lands here and
            // is rejected.
            ToastUtil.showToastRes(R.string.rna_choose_photo_out_of_max_size_toast);
            return false;
        }

        String imageTypeName = BitmapUtils.getImageExtensionFromFile(photoFile);
        // Only the exact strings png and jpg from BitmapUtils pass; jpeg or uppercase names are
        // rejected here.
        if (!"png".equals(imageTypeName) && !"jpg".equals(imageTypeName)) {
            ToastUtil.showToastRes(R.string.rna_choose_photo_type_not_suitable_toast);
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

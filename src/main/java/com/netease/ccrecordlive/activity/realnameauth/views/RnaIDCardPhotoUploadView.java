/*
 * Shows one ID-card photo slot where the user chooses an image, sees it scaled to the slot,
 * uploads it and gets back the resulting URL. setType must run once with 1, 2 or 3 before the
 * other actions; it picks the placeholder and creates a temp file for that type. Clicks open a
 * RnaSelectAuthMediaPopWindow, which reports the choice to a listener set from outside.
 * refreshPhoto then decodes the temp file, shows it and starts a FileUploadTask whose callbacks
 * update the overlay texts and uploadedUrl. Detaching deletes the temp file and cancels any
 * upload.
 */
package com.netease.ccrecordlive.activity.realnameauth.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.cc.utils.bitmap.BitmapUtils;
import com.netease.cc.utils.upload.FileHelper;
import com.netease.cc.utils.upload.FileUploadFactory;
import com.netease.cc.utils.upload.FileUploadTask;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.CcDirectories;

import java.io.File;

public class RnaIDCardPhotoUploadView extends LinearLayout implements FileUploadFactory.UploadCallback,
        FileUploadFactory.ProgressListener {

    @BindView(R.id.img_upload_photo)
    public ImageView mImgUploadImage;
    @BindView(R.id.btn_add)
    public Button mBtnAdd;
    @BindView(R.id.txt_photo_name)
    public TextView mTxtPhotoName;
    @BindView(R.id.cover_layout)
    public FrameLayout mCoverLayout;
    @BindView(R.id.txt_upload_progress)
    public TextView mTxtUploadProgress;
    @BindView(R.id.img_delete)
    public ImageView mImgDelete;
    @BindView(R.id.txt_upload_failed)
    public TextView mTxtUploadFailed;

    /**
     * Created lazily on the first click and reused, so later clicks toggle the same window.
     */
    private RnaSelectAuthMediaPopWindow selectMediaPopWindow;
    private RnaSelectAuthMediaPopWindow.OnAuthMediaSelectListener mediaListener;
    private FileUploadTask uploader;

    private File tempFile = null;
    /**
     * Empty or null whenever no finished upload is known; startUpload and clearPhoto reset it to
     * empty, while onSuccess and setUploadImageByUrl set it.
     */
    private String uploadedUrl;
    /**
     * 0 means not yet set; setType accepts one value in 1..3 and never changes it afterwards.
     */
    private int mediaType = 0;

    public RnaIDCardPhotoUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_rna_id_card_photo_upload, this);
        ButterKnife.bind(this);
        adjustCoverSize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cleanup is tied to detachment: the temp image is deleted, and the running upload is
        // cancelled and dropped, so isUploading reports false afterwards.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }

        if (uploader != null) {
            uploader.cancel();
            uploader = null;
        }
        Log.info("rna yks", "RnaIDCardPhotoUploadView onDetachedFromWindow");
    }

    public void setType(int type) {
        // Only the first valid call takes effect: setType(2) then setType(1) keeps 2, while
        // setType(5) on a fresh view is ignored and leaves the type 0.
        if (this.mediaType != 0) {
            return;
        }

        if (type < 1 || type > 3) {
            return;
        } else {
            this.mediaType = type;
        }

        updatePlaceholder();
        prepareTempFile();
    }

    public void setAuthMediaPopWindowListener(RnaSelectAuthMediaPopWindow.OnAuthMediaSelectListener listener) {
        this.mediaListener = listener;
    }

    /**
     * Shows an already uploaded image from a URL instead of a local file and makes that URL the
     * result without uploading; it returns early if the views are not bound.
     */
    public void setUploadImageByUrl(String url) {
        if (mImgUploadImage == null || mImgDelete == null || mBtnAdd == null) {
            return;
        }
        BitmapLoader.displayWithDefaults(url, mImgUploadImage);
        mImgDelete.setVisibility(VISIBLE);
        mBtnAdd.setVisibility(GONE);
        uploadedUrl = url;
    }

    /**
     * 刷新上传图片
     */
    public void refreshPhoto() {
        // Reads whatever image is in the temp file: the preview is decoded, then the same file is
        // uploaded.
        mBtnAdd.setVisibility(GONE);
        resizeAndShowImage();
        startUpload();
    }

    private void resizeAndShowImage() {
        if (tempFile == null || !tempFile.exists()) {
            return;
        }

        // Size of the image view; both are 0 before the first layout pass, and then the full image
        // is decoded.
        int targetW = mImgUploadImage.getWidth();
        int targetH = mImgUploadImage.getHeight();
        Log.info("rna yks ", String.format("resizeAndShowImage targetW = %s targetH = %s ", targetW, targetH));
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();  //创建图片工厂的参数设置对象
        bmOptions.inJustDecodeBounds = true; //只读取图片尺寸
        //获取位图的宽和高，真实的宽高，不是view的宽高
        BitmapFactory.decodeFile(tempFile.getAbsolutePath(), bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        //获取比例大小
        int scaleFactor = 1;
        if (targetW > 0 && targetH > 0) {
            // Integer division picks the largest whole shrink that still covers the view on both
            // axes. A 4000x3000 photo for a 300x300 view gives min(13, 10) = 10, which decodes to
            // about 400x300. A photo smaller than the view yields 0, which the decoder treats like
            // 1.
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }
        Log.info("rna yks ", String.format("resizeAndShowImage originW = %s originH = %s ", photoW, photoH));
        //设置让缩放比例生效
        bmOptions.inJustDecodeBounds = false;//关闭只读模式
        bmOptions.inSampleSize = scaleFactor;//设置缩放比例
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath(), bmOptions);
        Log.info("rna yks", String.format("onStartShowAndUploadImage bitmap size = %s", bitmap == null ? 0 : bitmap.getByteCount()));
        mImgUploadImage.setImageBitmap(bitmap);
    }

    public File getTempFile() {
        return tempFile;
    }


    /**
     * Name depends on the type, e.g. type 2 gives "_2temp_id_photo.png", so front, reverse and
     * with-self views use separate files.
     */
    public String getTempPhotoFileName() {
        return "_" + mediaType + "temp_id_photo.png";
    }

    public String getUploadSuccessPhotoUrl() {
        return uploadedUrl;
    }

    public boolean isUploading() {
        if (uploader == null) {
            return false;
        }
        return uploader.isActive();
    }

    private void updatePlaceholder() {
        // Type 3, and any other value, falls to the with-self placeholder.
        if (mediaType == 1) {
            mImgUploadImage.setImageResource(R.drawable.img_rna_id_card_front);
            mTxtPhotoName.setText(AppResHelper.getString(R.string.rna_id_card_front));
        } else if (mediaType == 2) {
            mImgUploadImage.setImageResource(R.drawable.img_rna_id_card_reverse);
            mTxtPhotoName.setText(AppResHelper.getString(R.string.rna_id_card_reverse));
        } else {
            mImgUploadImage.setImageResource(R.drawable.img_rna_id_card_with_self);
            mTxtPhotoName.setText(AppResHelper.getString(R.string.rna_id_card_with_self));
        }
    }

    private void adjustCoverSize() {
        LinearLayout.LayoutParams params = (LayoutParams) mCoverLayout.getLayoutParams();
        // Three squares per screen row: a 1080 px screen with 10 dp = 30 px at 3x density gives
        // (1080 - 30) / 3 = 350 px per side. The params object is changed in place.
        params.width = (DeviceUtils.getScreenWidth(getContext()) - DisplayUtils.dipToPx(getContext(), 10f)) / 3;
        params.height = params.width;
    }

    @OnClick({
            R.id.btn_add,
            R.id.cover_layout,
            R.id.img_delete,
            R.id.txt_upload_failed
    })
    public void onViewClick(View view) {
        // Every handled click first hides the soft keyboard; the context is cast to Activity, so
        // the view must sit in an Activity.
        SoftKeyboardListener.hideSoftKeyboard((Activity) getContext());
        switch (view.getId()) {
            case R.id.btn_add:
                showMediaPopWindow();
                break;
            case R.id.cover_layout:
                // Zoom only opens for a known uploaded URL, so it does nothing during an upload or
                // after clearing.
                if (StringUtils.isNotEmpty(uploadedUrl)) {
                    BitmapUtils.zoomImageFromView((Activity) getContext(), uploadedUrl, mImgUploadImage);
                }
                break;
            case R.id.img_delete:
                clearPhoto();
                break;
            // A failed upload is retried by choosing a media again rather than by re-sending the
            // same file.
            case R.id.txt_upload_failed:
                showMediaPopWindow();
                break;
        }
    }

    private void showMediaPopWindow() {
        if (getContext() == null) {
            return;
        }
        Activity activity = (Activity) getContext();

        if (selectMediaPopWindow == null) {
            int popupWindowType = 1;
            selectMediaPopWindow = new RnaSelectAuthMediaPopWindow(getContext(), popupWindowType, mediaListener);
            selectMediaPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            selectMediaPopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The current type is pushed on every open so the listener receives this view's type.
        selectMediaPopWindow.setMediaType(mediaType);

        if (selectMediaPopWindow.isShowing()) {
            dismissMediaPopWindow();
        } else {
            selectMediaPopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void dismissMediaPopWindow() {
        if (selectMediaPopWindow == null) {
            return;
        }

        if (selectMediaPopWindow.isShowing()) {
            selectMediaPopWindow.dismiss();
        }
    }

    private void prepareTempFile() {
        String imagesDirPath;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))//外部存储已挂载的情况
        {
            imagesDirPath = CcDirectories.rootDir + "/images";
        } else {
            File fileDir = AppContext.getInstance().getFilesDir();
            imagesDirPath = fileDir.getPath();
        }

        tempFile = new File(imagesDirPath + File.separator + getTempPhotoFileName());
        boolean fileExists = tempFile.exists();
        // A file left from an earlier session is reused as is; only a missing one is created
        // through FileHelper.
        if (!fileExists) {
            tempFile = FileHelper.createFile(imagesDirPath, File.separator + getTempPhotoFileName());
        }
    }

    /**
     * 缩放完毕，启动上传
     */
    private void startUpload() {
        if (tempFile == null || !tempFile.exists()) {
            return;
        }

        // Starting again cancels the previous task before replacing it. The URL is emptied so
        // getUploadSuccessPhotoUrl returns no stale result while this upload runs.
        if (uploader != null) {
            uploader.cancel();
        }

        uploadedUrl = "";
        // 清除上一次的上传错误提示
        mTxtUploadFailed.setVisibility(GONE);
        mTxtUploadProgress.setVisibility(VISIBLE);
        mTxtUploadProgress.setText("0%");

        uploader = new FileUploadTask();
        uploader.setProgressListener(this);

        uploader.startUpload(tempFile.getPath(), this);
    }

    /**
     * 清除
     */
    private void clearPhoto() {
        // 清除图片占位
        updatePlaceholder();
        // Resets the result and swaps the delete icon for the add button so a new media can be
        // chosen.
        uploadedUrl = "";
        mBtnAdd.setVisibility(VISIBLE);
        mImgDelete.setVisibility(GONE);
    }

    @Override
    public void onProgress(int progress) {
        if (mTxtUploadProgress == null) {
            return;
        }
        mTxtUploadProgress.setText(progress + "%");
    }

    @Override
    public void onSuccess(String uploadUrl) {
        Log.info("yks rna", String.format("onUpload Success uploadUrl = %s ", uploadUrl));
        // Stored for getUploadSuccessPhotoUrl and for zooming on a cover click; the delete icon
        // appears only once an upload succeeds.
        uploadedUrl = uploadUrl;
        mTxtUploadProgress.setVisibility(GONE);
        mImgDelete.setVisibility(VISIBLE);
    }

    @Override
    public void onError(int code) {
        Log.info("yks rna", "onUploadFail");
        // The failure text is itself clickable and reopens the media picker.
        mTxtUploadFailed.setVisibility(VISIBLE);
        mTxtUploadProgress.setVisibility(GONE);
    }
}

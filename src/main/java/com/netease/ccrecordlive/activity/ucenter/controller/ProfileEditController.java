/*
 * Builds the profile editing list (avatar, nickname, id) and runs the avatar change pipeline.
 * Tapping the avatar row opens a menu, and its UCenterEvent chooses the camera or the album. Both
 * sources write into the shared tmpPhotoFile. Activity results post messages to uiHandler, which
 * crops the file in place, uploads it, sends the uploaded URL over TCP and finally re-fetches the
 * user's info. UserDetailWrapper events refresh the list rows. register must be called for events
 * to arrive, and onDestroy unregisters and clears queued messages.
 */
package com.netease.ccrecordlive.activity.ucenter.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.fileshare.FileUriHelper;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.file.UriFileUtils;
import com.netease.cc.utils.upload.FileUploadFactory;
import com.netease.cc.utils.upload.FileUploadTask;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.albums.activity.AlbumPicker;
import com.netease.ccrecordlive.activity.albums.model.Photo;
import com.netease.ccrecordlive.activity.ucenter.NicknameEditActivity;
import com.netease.ccrecordlive.activity.ucenter.adapter.ProfileInfoAdapter;
import com.netease.ccrecordlive.activity.ucenter.event.UCenterEvent;
import com.netease.ccrecordlive.activity.ucenter.contract.ItemClickCallback;
import com.netease.ccrecordlive.activity.ucenter.image.ImageConfig;
import com.netease.ccrecordlive.activity.ucenter.model.SettingAction;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.controller.uinfo.UserDetailInfo;
import com.netease.ccrecordlive.controller.uinfo.UserDetailWrapper;
import com.netease.cc.common.widget.cropimage.CropImageBuilder;
import com.netease.ccrecordlive.activity.ucenter.fragment.AvatarMenuDialogFragment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ItemClickCallback so that taps in the adapter come back to onItemClick.
 */
public class ProfileEditController extends ProfileEditBase implements ItemClickCallback {
    private static final String UCENTER = "TAG_UCENTER";

    // 启动页面时使用的请求码
    private static final class IdentifyCode {
        /**
         * Request codes that onActivityResult dispatches on.
         */
        static final int TAKE_CAMERA_CODE = 1;
        static final int PICK_ALBUM_CODE = 2;
        static final int CROP_PICTURE_CODE = 3;
    }

    // uiHandler 处理的消息类型
    private static final class UCenterMessage {
        /**
         * 101 and 102 are UI steps, 103 and 104 carry the upload outcome (URL string or Integer
         * error), and 105 and 106 carry the outcome of the TCP save.
         */
        static final int UI_RESULT_CAPTURE = 101;
        static final int UI_UPLOAD_AVATAR = 102;
        static final int DATA_UPLOAD_SUCCESS = 103;
        static final int DATA_UPLOAD_FAILURE = 104;
        static final int UI_SAVE_AVATAR_SUCCESS = 105;
        static final int UI_SAVE_AVATAR_FAILURE = 106;
    }

    /**
     * Shared by capture, album copy, crop (as both source and output), upload and delete. It is
     * null until prepareAvatarTempFile first runs.
     */
    private File tmpPhotoFile;
    /**
     * Fixed name, so each attempt overwrites the file left by the previous one.
     */
    private final static String AVATAR_IMAGE = "ucenter_edit_avatar.jpg";
    /**
     * Set only in createAdapter. Until then, profile update events are ignored.
     */
    private ProfileInfoAdapter settingAdapter;

    public ProfileEditController(Context context) {
        super(context);
    }

    /**
     * 创建用户设置列表的Adapter
     *
     * @return Adapter
     */
    @Override
    protected RecyclerView.Adapter createAdapter() {
        settingAdapter = new ProfileInfoAdapter();
        // The listener is attached before the items are filled, so rows are clickable from the
        // first bind.
        settingAdapter.setItemClickListener(this);
        fillSettings(settingAdapter);
        return settingAdapter;
    }

    /**
     * Each item row is preceded by a one-argument entity (1 for the first, 3 for the others); how
     * those are drawn is decided by the adapter.
     */
    private void fillSettings(ProfileInfoAdapter adapter) {
        List<UCenterSettingEntity> list = new ArrayList<>();

        list.add(new UCenterSettingEntity(1));
        addAvatarItem(list);

        list.add(new UCenterSettingEntity(3));
        addNicknameItem(list);

        list.add(new UCenterSettingEntity(3));
        addCcIdItem(list);

        adapter.setItems(list);
    }

    /**
     * 添加设置项：修改头像
     *
     * @param list 设置项列表
     */
    private void addAvatarItem(List<UCenterSettingEntity> list) {
        UCenterSettingEntity entity = new UCenterSettingEntity(
                7,
                AppResHelper.getString(R.string.text_ucenter_profile_avatar),
                SettingAction.EDIT_AVATAR);
        // Values are read once when the list is built. Later changes reach only the avatar and
        // nickname rows, through onEvent(UserDetailWrapper).
        UserDetailInfo detailInfo = UInfoController.getInstance().userDetailInfo;
        entity.imageUrl = detailInfo == null ? null : detailInfo.pUrl;
        list.add(entity);
    }

    /**
     * 添加设置项：修改昵称
     *
     * @param list 设置项列表
     */
    private void addNicknameItem(List<UCenterSettingEntity> list) {
        UCenterSettingEntity entity = new UCenterSettingEntity(
                9,
                AppResHelper.getString(R.string.text_ucenter_profile_nickname),
                SettingAction.EDIT_NICKNAME);
        UserDetailInfo detailInfo = UInfoController.getInstance().userDetailInfo;
        entity.configValue = detailInfo == null ? null : detailInfo.nickname;
        list.add(entity);
    }

    /**
     * 添加设置项：CC号
     *
     * @param list 设置项列表
     */
    private void addCcIdItem(List<UCenterSettingEntity> list) {
        UCenterSettingEntity entity = new UCenterSettingEntity(
                8,
                AppResHelper.getString(R.string.text_ucenter_profile_cc_id),
                SettingAction.NONE);
        UserDetailInfo detailInfo = UInfoController.getInstance().userDetailInfo;
        // Without user info the row shows "0", since String.valueOf(0) is "0".
        entity.configValue = String.valueOf(detailInfo == null ? 0 : detailInfo.cuteId);
        list.add(entity);
    }

    /**
     * Uses ImageConfig.imageDir when external storage is mounted and the app's internal files dir
     * otherwise. Assigning the field is a side effect that later steps depend on. A mkdirs failure
     * is only logged, and the File is returned anyway.
     */
    private File prepareAvatarTempFile() {
        String dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? ImageConfig.imageDir
                : AppContext.getInstance().getFilesDir().getPath();
        // 获取临时图片文件，并创建目录
        tmpPhotoFile = new File(dir, AVATAR_IMAGE);
        File parentFile = tmpPhotoFile.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                Log.e(UCENTER, "prepareAvatarTempFile > failed to create circle photo directory", true);
            }
        }
        return tmpPhotoFile;
    }

    private void showCapturePage(Context context) {
        // The permission check gets context.hashCode() as its request code. When it returns false,
        // nothing is launched here.
        if (getFragment() != null
                && PermissionChecker.checkCameraPermission(getFragment().getActivity(),
                context.hashCode(),
                AppResHelper.getString(R.string.txt_camera_for_photo_upload))) {
            try {
                // 调用系统相机应用获取图片
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 传入标记，该标记标定了拍摄的图片保存的位置
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriHelper.getFileUri(context, prepareAvatarTempFile()));
                launchForResult(intent, IdentifyCode.TAKE_CAMERA_CODE);
            } catch (Exception e) {
                Log.e(UCENTER, "showCapturePage error", true);
            }
        }
    }

    private void showAlbum() {
        if (context == null) {
            Log.e(UCENTER, "showAlbum > context is null, return", true);
            return;
        }
        // Prepares the temp file first because copyImage2TmpFile needs tmpPhotoFile to be set and
        // stops without it.
        prepareAvatarTempFile();

        AlbumPicker picker = new AlbumPicker(true);
        Intent intent = picker.build(context);
        launchForResult(intent, IdentifyCode.PICK_ALBUM_CODE);
    }

    @Override
    public void register() {
        // Without this call neither onEvent method receives anything.
        EventBusHelper.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Drops any queued crop, upload or save messages so that none of them are handled after
        // destroy.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IdentifyCode.TAKE_CAMERA_CODE:
                onCaptureResult(resultCode);
                break;
            case IdentifyCode.PICK_ALBUM_CODE:
                onAlbumResult(resultCode, data);
                break;
            case IdentifyCode.CROP_PICTURE_CODE:
                onCropPictureResult(resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. It routes the avatar menu's choice to the camera or the album.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UCenterEvent event) {
        switch (event.type) {
            case AVATAR_CHANGE_ON_CAPTURE:
                showCapturePage(context);
                break;
            case AVATAR_CHANGE_ON_ALBUM:
                showAlbum();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserDetailWrapper wrapper) {
        // Only the avatar URL and nickname are refreshed. A null wrapper or detail, or a list that
        // does not exist yet, is ignored.
        if (settingAdapter != null) {
            if (wrapper != null && wrapper.detail != null) {
                settingAdapter.updateProfile(wrapper.detail.pUrl, wrapper.detail.nickname);
            }
        }
    }

    private void onCropPictureResult(int resultCode) {
        // On cancel the temp file is deleted, so later isTmpPhotoAvailable checks fail until a new
        // photo is written.
        if (resultCode != Activity.RESULT_OK) {
            Log.debug(UCENTER, String.format(Locale.getDefault(), "onCropPictureResult > resultCode: %d", resultCode), false);
            deleteTmpPhotoFile();
            return;
        }

        // Posts the upload instead of calling it directly, which keeps the pipeline steps in
        // message order on uiHandler.
        uiHandler.sendEmptyMessage(UCenterMessage.UI_UPLOAD_AVATAR);
    }

    private void onAlbumResult(int resultCode, Intent data) {
        // A cancelled album pick keeps the temp file, unlike a cancelled capture.
        if (resultCode != Activity.RESULT_OK) {
            Log.debug(UCENTER, String.format(Locale.getDefault(), "onAlbumResult > resultCode: %d", resultCode), false);
            return;
        }

        if (data == null) {
            Log.e(UCENTER, "onAlbumResult > Intent data is null, return", true);
            return;
        }

        // The picked photo must arrive as a Photo under "selected_photo". Each failed check logs
        // and ends the flow with no UI feedback.
        final String PHOTO_EXTRA = "selected_photo";
        Serializable serializableExtra = data.getSerializableExtra(PHOTO_EXTRA);
        if (serializableExtra == null) {
            Log.e(UCENTER, "onAlbumResult > serializable extra is null, return", true);
            return;
        }

        if (!(serializableExtra instanceof Photo)) {
            Log.e(UCENTER, "onAlbumResult > serializable extra is not Photo type, return", true);
            return;
        }

        Photo photo = (Photo) serializableExtra;
        copyImage2TmpFile(photo.getUri());
    }

    private void copyImage2TmpFile(Uri uri) {
        if (uri == null) {
            Log.e(UCENTER, "copyImage2TmpFile > uri is null, return", true);
            return;
        }

        if (tmpPhotoFile == null) {
            Log.e(UCENTER, "copyImage2TmpFile > mPhTmpFile is null, return", true);
            return;
        }

        // Recovers the directory by cutting the path at the file name. For example,
        // "/files/ucenter_edit_avatar.jpg" gives "/files/", and the copy is written back under the
        // same name.
        String path = tmpPhotoFile.getPath();
        int index = path.indexOf(AVATAR_IMAGE);
        String dir = path.substring(0, index);
        UriFileUtils.saveUriToFile(AppContext.getInstance(), dir, AVATAR_IMAGE, uri); // 拷贝图片到指定路径
        // Joins the camera path at the crop step.
        uiHandler.sendEmptyMessage(UCenterMessage.UI_RESULT_CAPTURE);
    }

    private void onCaptureResult(int resultCode) {
        // On cancel or failure the temp file is removed. On success the cropping is posted rather
        // than run directly.
        if (resultCode != Activity.RESULT_OK) {
            Log.debug(UCENTER, String.format(Locale.getDefault(), "onCaptureResult > resultCode: %d", resultCode), false);
            deleteTmpPhotoFile();
            return;
        }

        uiHandler.sendEmptyMessage(UCenterMessage.UI_RESULT_CAPTURE);
    }

    /**
     * Shows an action with the save-failure text. Tapping it runs retryLastAction and records the
     * click with BehaviorLog.
     */
    private void showSaveAvatarFailure() {
        hideLoading();
        showMessageWithAction(
                AppResHelper.getString(R.string.text_ucenter_save_avatar_failure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryLastAction();
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/controller/ProfileEditController",
                                "onClick", "322", v);
                    }
                }
        );
    }

    private void onProfileSaveSuccess() {
        // The server has accepted the new avatar URL at this point, so the user's info is fetched
        // again.
        UInfoController.getInstance().fetchMyUserInfo();
        hideLoading();
        UITools.showToastByResId(AppContext.getInstance(), R.string.toast_post_user_info_succeed, Toast.LENGTH_SHORT);
    }

    private void onAvatarUploadFailure(Message msg) {
        // The reason is logged only when obj is the boxed Integer error from the upload callback.
        // Calls from onAvatarUploadSuccess pass null, so they skip logging and only show the
        // failure action.
        if (msg != null && msg.obj != null && msg.obj instanceof Integer) {
            int reason = (Integer) msg.obj;
            Log.e(UCENTER, String.format("onAvatarUploadFailure > reason: %s", FileUploadTask.errorKey(reason)), true);
        }
        hideLoading();
        showMessageWithAction(
                AppResHelper.getString(R.string.text_ucenter_upload_failure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryLastAction();
                        BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/controller/ProfileEditController",
                                "onClick", "343", v);
                    }
                }
        );
    }

    private void onAvatarUploadSuccess(Message msg) {
        // Each invalid form of the URL (null message, null or non-String obj, empty string) ends
        // in the same failure UI as a failed upload.
        if (msg == null) {
            Log.e(UCENTER, "onAvatarUploadSuccess > handler msg is null, return", true);
            onAvatarUploadFailure(null);
            return;
        }

        if (msg.obj == null) {
            Log.e(UCENTER, "onAvatarUploadSuccess > handler msg.obj is null, return", true);
            onAvatarUploadFailure(null);
            return;
        }

        if (!(msg.obj instanceof String)) {
            Log.e(UCENTER, "onAvatarUploadSuccess > handler msg.obj not String type, return", true);
            onAvatarUploadFailure(null);
            return;
        }

        String uploadUrl = (String) msg.obj;
        if (TextUtils.isEmpty(uploadUrl)) {
            Log.e(UCENTER, "onAvatarUploadSuccess > empty uploadUrl, return", true);
            onAvatarUploadFailure(null);
            return;
        }

        // Both callbacks only post messages, so the UI work runs on uiHandler's looper whatever
        // thread the TCP reply arrives on.
        UInfoController.getInstance().updateMyAvatar(uploadUrl, new TcpResponseHandler() {
            @Override
            public void onResponse(String s, short i, short i1, JsonData jsonData) {
                // A reply without "result" defaults to -1 and counts as failure. Only 0 counts as
                // success.
                int result = jsonData.mJsonData.optInt("result", -1);
                if (result == 0) {
                    uiHandler.sendEmptyMessage(UCenterMessage.UI_SAVE_AVATAR_SUCCESS);
                } else {
                    uiHandler.sendEmptyMessage(UCenterMessage.UI_SAVE_AVATAR_FAILURE);
                }
            }

            @Override
            public void onTimeout(String s, short i, short i1) {
                uiHandler.sendEmptyMessage(UCenterMessage.UI_SAVE_AVATAR_FAILURE);
            }
        });
    }

    private void uploadAvatar() {
        // When the file is missing, the method returns before the loading text is shown, so no UI
        // appears.
        if (!isTmpPhotoAvailable()) {
            Log.e(UCENTER, "uploadAvatar > tmp photo file not available, return", true);
            return;
        }

        showLoading(AppResHelper.getString(R.string.text_ucenter_saving_avatar));
        FileUploadFactory.createUploadTask(tmpPhotoFile.getPath(), new FileUploadFactory.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                // The URL travels as msg.obj and is checked again in onAvatarUploadSuccess.
                uiHandler.obtainMessage(UCenterMessage.DATA_UPLOAD_SUCCESS, url).sendToTarget();
            }

            @Override
            public void onError(int error) {
                // The int error is boxed into msg.obj, which is what lets onAvatarUploadFailure
                // log its key.
                uiHandler.obtainMessage(UCenterMessage.DATA_UPLOAD_FAILURE, error).sendToTarget();
            }
        });
    }

    private void startCropImage() {
        Fragment fragment = getFragment();
        if (fragment == null) {
            Log.e(UCENTER, "startCropImage > fragment is null, return", true);
            return;
        }

        if (!isTmpPhotoAvailable()) {
            Log.e(UCENTER, "startCropImage > tmp photo file not available, return", true);
            return;
        }

        // Crops in place, since source and output are the same path. The result is square with a
        // limit of 150 by 150. Starting from the fragment sends the crop result back through the
        // fragment.
        String absolutePath = tmpPhotoFile.getAbsolutePath();
        CropImageBuilder.of(AppContext.getInstance())
                .source(absolutePath)
                .output(absolutePath)
                .maxWidth(150)
                .maxHeight(150)
                .aspectRatio(1)
                .start(fragment);
    }

    private void deleteTmpPhotoFile() {
        if (isTmpPhotoAvailable()) {
            // The field is kept after deletion. The next capture or album pick calls
            // prepareAvatarTempFile again, which rebuilds the same path.
            boolean succ = tmpPhotoFile.delete();
            if (!succ) {
                Log.e(UCENTER, "deleteTmpPhotoFile > failed to delete temp photo file", true);
            }
        }
    }

    private boolean isTmpPhotoAvailable() {
        return tmpPhotoFile != null && tmpPhotoFile.exists();
    }

    @Override
    public void onItemClick(View itemView, Object model) {
        // Ignores null models, models of other types and entities without an action. A NONE
        // action, used by the id row, falls to default.
        if (model == null) {
            return;
        }

        if (!(model instanceof UCenterSettingEntity)) {
            return;
        }

        UCenterSettingEntity entity = (UCenterSettingEntity) model;
        if (entity.action == null) {
            return;
        }

        switch (entity.action) {
            case EDIT_AVATAR:
                // The menu posts UCenterEvent(AVATAR_CHANGE_ON_CAPTURE|ALBUM), handled in onEvent.
                if (getFragment() != null && getFragment().isAdded()) {
                    // The isAdded check avoids showing the dialog from a detached fragment, whose
                    // child fragment manager cannot be used.
                    new AvatarMenuDialogFragment().show(getFragment().getChildFragmentManager(), "avatar_menu");
                }
                break;
            case EDIT_NICKNAME:
                // Nickname editing opens a separate activity, and its changes come back only
                // through UserDetailWrapper events.
                NicknameEditActivity.start(context);
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the looper of the thread that constructs the controller. All pipeline steps run
     * there, one message at a time, in the order they were posted.
     */
    private Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                Log.e(UCENTER, "handleMessage > Message is null", true);
                return;
            }

            switch (msg.what) {
                // Both a camera result and an album copy lead to cropping.
                case UCenterMessage.UI_RESULT_CAPTURE:
                    startCropImage();
                    break;
                // Sent after a successful crop.
                case UCenterMessage.UI_UPLOAD_AVATAR:
                    uploadAvatar();
                    break;
                case UCenterMessage.DATA_UPLOAD_SUCCESS:
                    onAvatarUploadSuccess(msg);
                    break;
                case UCenterMessage.DATA_UPLOAD_FAILURE:
                    onAvatarUploadFailure(msg);
                    break;
                case UCenterMessage.UI_SAVE_AVATAR_SUCCESS:
                    onProfileSaveSuccess();
                    break;
                case UCenterMessage.UI_SAVE_AVATAR_FAILURE:
                    showSaveAvatarFailure();
                    break;
                default:
                    break;
            }
        }
    };
}

/*
 * Drives the identity-photo step of real-name verification, where the user enters a name and an ID
 * number and fills three photo slots (front, reverse, holding the card) by camera or album. On
 * creation the fields are refilled either from the record under review, which locks them, or from
 * the last saved input. onStop saves the current input through collectAuthInfo. The next-step
 * button validates locally, sends a pre-check over TCP and shows a progress dialog that the reply
 * closes; a success status moves the host to step 2, and error codes open toasts or dialogs. The
 * shared photoType field tells onActivityResult which slot a camera or album result belongs to.
 */
package com.netease.ccrecordlive.activity.realnameauth.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.netease.cc.base.activity.BaseBrowserActivity;
import com.netease.cc.base.fragment.BaseFragment;
import com.netease.cc.common.callback.ResultCallback;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.fileshare.FileUriHelper;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.stats.PairKey;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.bitmap.BitmapUtils;
import com.netease.cc.utils.file.UriFileUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.albums.activity.AlbumIntentBuilder;
import com.netease.ccrecordlive.activity.albums.model.Photo;
import com.netease.ccrecordlive.activity.realnameauth.callback.AuthStepListener;
import com.netease.ccrecordlive.activity.realnameauth.views.RnaIDCardPhotoUploadView;
import com.netease.ccrecordlive.activity.realnameauth.views.RnaSelectAuthMediaPopWindow;
import com.netease.ccrecordlive.activity.ucenter.FeedbackActivity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.login.UrsUtils;
import com.netease.ccrecordlive.controller.realnameauth.RealNameApi;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.realnameauth.RealNameInfo;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.WebTicket;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 实名认证：填写姓名、身份证号并上传身份证照片的页面
 */
public class PhotosAuthFragment extends BaseFragment implements RnaSelectAuthMediaPopWindow.OnAuthMediaSelectListener, URSAPICallback {

    @BindView(R.id.view_upload_id_card_font) public RnaIDCardPhotoUploadView mUploadPhotoFront;
    @BindView(R.id.view_upload_id_card_reverse) public RnaIDCardPhotoUploadView mUploadPhotoReverse;
    @BindView(R.id.view_upload_id_card_with_self) public RnaIDCardPhotoUploadView mUploadPhotoWithSelf;
    @BindView(R.id.edit_real_name) public EditText mEditRealName;
    @BindView(R.id.edit_identical_card) public EditText mEditIdCardNo;

    @BindView(R.id.auth_scroll_view) public ScrollView mScrollView;

    /**
     * Bound to the looper of the creating thread, which in onCreateView is the main thread, so the
     * runnables it posts may touch views.
     */
    private final Handler handler3 = new Handler(Looper.myLooper());

    /**
     * Reused by collectAuthInfo across calls, so a name or ID number the user later clears keeps
     * its previous value here.
     */
    private RealNameInfo cachedInfo;
    /**
     * Set only when the host context implements the interface, and cleared in onDestroyView, so
     * every use must allow for null.
     */
    private AuthStepListener authListener;

    private Unbinder binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rna_upload_identity_photos, null);
        binding = ButterKnife.bind(this, view);
        setupListeners();
        // Runs after binding and listener setup because it writes into the bound views; it may
        // disable the name field, and the focus check below reads that state.
        recoverDataFromCache();

        // Focus goes to the name field after 100 ms, and only when fillEditText did not lock the
        // field.
        if (mEditRealName.isEnabled()){
            handler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditRealName.requestFocus();
                }
            },100);
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Input is saved only when the current uid parses to a positive number; otherwise nothing
        // is saved.
        int uid = StringUtils.toInt(UInfoController.getInstance().uid);
        if (uid > 0) {
            RealNameInfo stepInfo = collectAuthInfo();
            RealNameAuthUtil.saveLastInputAuthData(stepInfo);
        }
    }

    private void setupListeners(){
        // Types 1, 2 and 3 are the keys that getPhotoView maps back to the front, reverse and
        // with-self views; the views hand them back through onTakeMedia and onPickMedia.
        mUploadPhotoFront.setType(1);
        mUploadPhotoReverse.setType(2);
        mUploadPhotoWithSelf.setType(3);

        mUploadPhotoFront.setAuthMediaPopWindowListener(this);
        mUploadPhotoReverse.setAuthMediaPopWindowListener(this);
        mUploadPhotoWithSelf.setAuthMediaPopWindowListener(this);

        mEditIdCardNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, and it hides the keyboard; other actions
                // return false and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SoftKeyboardListener.hideSoftKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });
        // Any scroll of the form hides the keyboard.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                SoftKeyboardListener.hideSoftKeyboard(getActivity());
            }
        });
    }

    private void recoverDataFromCache() {
        RealNameInfo verifyingRealNameInfo = RealNameAuthUtil.getRealNameInfo();

        RealNameInfo lastInputRealNameInfo = RealNameAuthUtil.getLastInputAuthData();

        if (verifyingRealNameInfo != null) {
            Log.info("TAG_REAL_NAME_AUTH", "PhotosAuthFragment recoverDataFromCache verifyingRealNameInfo exists", true);
        }
        if (lastInputRealNameInfo != null) {
            Log.info("TAG_REAL_NAME_AUTH", "PhotosAuthFragment recoverDataFromCache lastInputRealNameInfo exists", true);
        }

        // Values from the record under review win, and the last-input values are only a fallback.
        // For example, with no record under review, the saved name is filled in but stays
        // editable.
        String realName = verifyingRealNameInfo != null ? verifyingRealNameInfo.realname : null;
        String idCard = verifyingRealNameInfo != null ? verifyingRealNameInfo.idcard : null;
        String frontPic = verifyingRealNameInfo != null ? verifyingRealNameInfo.frontpic : null;
        String backPic = verifyingRealNameInfo != null ? verifyingRealNameInfo.backpic : null;
        String handPic = verifyingRealNameInfo != null ? verifyingRealNameInfo.handpic : null;

        String lastRealName = lastInputRealNameInfo != null ? lastInputRealNameInfo.realname : null;
        String lastIdCardNo = lastInputRealNameInfo != null ? lastInputRealNameInfo.idcard : null;
        String lastFrontPic = lastInputRealNameInfo != null ? lastInputRealNameInfo.frontpic : null;
        String lastBackpic = lastInputRealNameInfo != null ? lastInputRealNameInfo.backpic : null;
        String lastHandpic = lastInputRealNameInfo != null ? lastInputRealNameInfo.handpic : null;

        fillEditText(mEditRealName, realName, lastRealName);
        fillEditText(mEditIdCardNo, idCard, lastIdCardNo);

        fillPhotoView(mUploadPhotoFront, frontPic, lastFrontPic);
        fillPhotoView(mUploadPhotoReverse, backPic, lastBackpic);
        fillPhotoView(mUploadPhotoWithSelf, handPic, lastHandpic);
    }

    /**
     * If both URLs are null or empty, the view is left as it is.
     */
    private void fillPhotoView(RnaIDCardPhotoUploadView photoUploadView, String primaryUrl, String secondaryUrl) {
        if (StringUtils.isNotEmpty(primaryUrl)) {
            photoUploadView.setUploadImageByUrl(primaryUrl);
        } else if (StringUtils.isNotEmpty(secondaryUrl)) {
            photoUploadView.setUploadImageByUrl(secondaryUrl);
        }
    }

    /**
     * A primary value is locked by disabling the field and removing its focusability; a secondary
     * value stays editable. If both are empty, the field keeps its current text.
     */
    private void fillEditText(EditText editText, String primaryText, String secondaryText) {
        if (StringUtils.isNotEmpty(primaryText)) {
            editText.setText(primaryText);
            editText.setEnabled(false);
            editText.setFocusable(false);
        } else if (StringUtils.isNotEmpty(secondaryText)) {
            editText.setText(secondaryText);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthStepListener) {
            authListener = (AuthStepListener) context;
        }
    }

    /**
     * Holds the slot (1 to 3) that started the last camera or album request. onActivityResult
     * reads it when the result arrives, so it must be set before startActivityForResult.
     */
    private int photoType;

    /**
     * Shared by every request this screen sends over TCP. Only replies for service 6144 with
     * command 88 or 95 are handled, and both handlers first close the progress dialog.
     */
    private TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short sid, short cid, JsonData jsonData) {
            if (sid == 6144 && cid == 88) {
                handleAuthResult(jsonData);
            } else if (sid == 6144 && cid == 95) {
                handleLoginResult(jsonData);
            }
        }

        @Override
        public void onTimeout(String tag, short sid, short cid) {
            // Timeouts for those two commands close the progress dialog, but the failure toast is
            // shown for any timeout that reaches this handler.
            if (sid == 6144 && (cid == 88 || cid == 95)) {
                dismissCommonDialog();
            }
            UITools.showToastByResId(getActivity(), R.string.feed_back_send_fail_tip, Toast.LENGTH_SHORT);
        }
    };


    /**
     * Wired by the generated view binding; the switch reacts only to the next-step id.
     */
    @OnClick(R.id.btn_next_step) public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                submitAuth();
                break;
        }
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/fragment/PhotosAuthFragment", "onClick", "248", v);
    }

    private void handleLoginResult(JsonData jsonData) {
        dismissCommonDialog();
        // The browser opens only for result 0 with a non-empty login_url. Result 0 with an empty
        // url does nothing more, and any other result shows a login-failure toast.
        if (jsonData != null && jsonData.mJsonData != null && jsonData.mJsonData.optInt("result", -1) == 0) {
            String url = jsonData.mJsonData.optString("login_url");
            if (StringUtils.isNotEmpty(url)) {
                BaseBrowserActivity.startWithAutoScale(getActivity(), "", url, true);
            }
        } else {
            UITools.showToastByResId(getActivity(), R.string.feed_back_login_fail_tip, Toast.LENGTH_SHORT);
        }
    }

    private void handleAuthResult(JsonData jsonData) {
        dismissCommonDialog();
        // These defaults stay until a reply with result 0 and a data object overwrites them. With
        // the defaults, showAuthError falls to its default branch and shows the commit-error
        // toast. A missing status reads as 0, which also counts as failure.
        int statusCode = -1;
        String reason = AppResHelper.getString(R.string.feed_back_send_fail_tip);
        String epay = "";
        String id = "";
        if (jsonData != null && jsonData.mJsonData != null) {
            if (jsonData.mJsonData.optInt("result", -1) == 0) {
                JSONObject dataObject = jsonData.mJsonData.optJSONObject("data");
                if (dataObject != null) {
                    statusCode = dataObject.optInt("status");
                    reason = dataObject.optString("msg", AppResHelper.getString(R.string.feed_back_send_fail_tip));
                    epay = dataObject.optString("epay");
                    id = dataObject.optString("id");
                }
            }
        }
        // Status 1 moves the host to step 2, except when the message is BIND_ANOTHER_ACCOUNT,
        // which still needs the user's choice in a dialog.
        if (statusCode == 1) {
            if (("BIND_ANOTHER_ACCOUNT").equals(reason)) {
                showAuthError(reason, epay, id);
            } else if (authListener != null) {
                authListener.goToStep(2);
            }
        } else {
            showAuthError(reason, epay, id);
        }
    }

    private void showAuthError(String reason, String epay, String id) {
        // Nothing is shown when the message is empty or the fragment has no activity.
        if (StringUtils.isEmpty(reason) || getActivity() == null) {
            return;
        }
        switch (reason) {
            case "DUP_ID_CARD":
                String message = AppResHelper.getString(R.string.rna_pre_check_id_card_has_auth);
                UITools.showToast(getActivity(), message, Toast.LENGTH_SHORT);
                break;
            case "EPAY_NOT_ACTIVATE":
                String epayNotActivate = AppResHelper.getString(R.string.rna_pre_check_epay_not_activate_message);
                DialogHelper.showDialogWithCallback(getActivity(), epayNotActivate, new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            // For the default login type, the state query goes through
                            // responseHandler. For the mobile login type, a web ticket is
                            // requested and the reply comes to onSuccess or onError, which close
                            // the dialog.
                            showCommonDialog();
                            if (UrsUtils.isDefaultLoginType(AppContext.getInstance().accountType)) {
                                RealNameApi.getInstance().queryAuthState(responseHandler);
                            } else if (UrsUtils.isMobileLoginType(AppContext.getInstance().accountType)) {
                                requestWebTicket();
                            }
                        }
                    }
                }).setPositiveButton(AppResHelper.getString(R.string.rna_pre_check_epay_not_activate_positive)).setNegativeButton(AppResHelper.getString(R.string.rna_pre_check_epay_not_activate_negative)).show();
                break;
            case "EPAY_VERIFY_FAILED":
            case "IDCARD_NOT_BIND_EPAY":
                String epayVerifyFailed = AppResHelper.getString(R.string.rna_pre_check_epay_verify_failed_message);
                DialogHelper.showDialogWithCallback(getActivity(), epayVerifyFailed, new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            FeedbackActivity.start(getContext());
                        }
                    }
                }).setPositiveButton(AppResHelper.getString(R.string.rna_pre_check_epay_verify_failed_positive)).setNegativeButton(AppResHelper.getString(R.string.rna_pre_check_epay_verify_failed_negative)).show();
                break;
            case "BIND_ANOTHER_ACCOUNT":
                // The id is masked in email form and epay in phone form. Confirming opens
                // feedback; declining still moves the host to step 2.
                String message1 = AppResHelper.getString(R.string.rna_pre_check_bind_another_account_message, maskText(id, false), maskText(epay, true), AppResHelper.getString(R.string.rna_pre_check_bind_another_account_positive));
                DialogHelper.showDialogWithCallback(getActivity(), message1, new ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            FeedbackActivity.start(getContext());
                        } else {
                            authListener.goToStep(2);
                        }
                    }

                }).setPositiveButton(AppResHelper.getString(R.string.rna_pre_check_bind_another_account_positive)).setNegativeButton(AppResHelper.getString(R.string.rna_pre_check_bind_another_account_negative)).setMessageTextSize(12).show();

                break;
            default:
                message = AppResHelper.getString(R.string.rna_pre_check_commit_info_error);
                UITools.showToast(getActivity(), message, Toast.LENGTH_SHORT);
                break;
        }
    }


    /**
     * @param isPhone true 只保留末四位; false 按邮箱格式保留前五位及@之后的部分
     */
    private String maskText(String text, boolean isPhone) {
        // Any exception is swallowed and the original text is returned; this covers a null text or
        // a phone text shorter than four characters, whose substring start would be negative.
        // Phone example: "12345678" gives four stars and then "5678", i.e. "****5678".
        try {
            StringBuilder buffer = new StringBuilder();
            if (isPhone) {
                for (int i = 0; i < text.length() - 4; i++) {
                    buffer.append("*");
                }
                buffer.append(text.substring(text.length() - 4, text.length()));
            } else {
                int prefixEnd = text.indexOf("@");
                if (prefixEnd > 0 && text.length() > 5) {
                    buffer.append(text.substring(0, 5));
                    for (int i = 5; i < prefixEnd; i++) {
                        buffer.append("*");
                    }
                    buffer.append(text.substring(prefixEnd, text.length()));
                }
            }
            if (StringUtils.isNotEmpty(buffer.toString())) {
                return buffer.toString();
            }
        } catch (Exception e) {
        }
        return text;
    }

    private void submitAuth() {
        // The click is reported before validation, so rejected submits are counted too.
        ClickEventReporter.buildAndPostLog("clk_mob_12_40", "-2", PairKey.join("G10321", "155182"));
        if (!validateInput()) {
            return;
        }

        try {
            String realName = mEditRealName.getText().toString().trim();
            // Only the name is trimmed. The ID number has already passed the whole-string pattern,
            // so it cannot hold spaces.
            String idCardNo = mEditIdCardNo.getText().toString();

            RealNameApi.getInstance().preCheckRealNameInfo(realName, idCardNo, responseHandler);
            // The dialog is closed by handleAuthResult or by onTimeout.
            showCommonDialog();

        } catch (Exception e) {
            Log.error("TAG_REAL_NAME_AUTH", e, true);
        }
    }

    private boolean validateInput() {

        // 前端校验姓名只输入空格，把空格全部去掉进行字符串是否为空的比较
        String realName = mEditRealName.getText().toString();
        // Checks run in this order: name, ID number, its format, then photos. The first failure
        // shows its toast and returns false.
        if (StringUtils.isEmpty(realName) || realName.trim().length() <= 0) {
            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.rna_real_name_empty_toast), Toast.LENGTH_SHORT);
            return false;
        }

        String idCardNo = mEditIdCardNo.getText().toString();
        if(StringUtils.isEmpty(idCardNo) || idCardNo.trim().length() <= 0 ){
            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.rna_id_card_empty_toast), Toast.LENGTH_SHORT);
            return false;
        }


        // 校验身份证号格式：15位或18位，末位可为数字或字母
        String regex2 = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
        // matches() tests the whole string, so a leading or trailing space fails. For example, 17
        // digits followed by X pass, while 16 characters fit neither branch.
        Pattern pattern = Pattern.compile(regex2);
        Matcher matcher = pattern.matcher(idCardNo);
        if (!matcher.matches()) {
            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.rna_id_card_not_validate_toast), Toast.LENGTH_SHORT);
            return false;
        }

        // Each slot must report an uploaded URL, not just a chosen image, so a photo that is still
        // uploading or failed to upload blocks submission.
        if (StringUtils.isEmpty(mUploadPhotoFront.getUploadSuccessPhotoUrl())
                || StringUtils.isEmpty(mUploadPhotoReverse.getUploadSuccessPhotoUrl()) ||
                StringUtils.isEmpty(mUploadPhotoWithSelf.getUploadSuccessPhotoUrl())) {
            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.rna_photo_count_not_suit), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, and the slot keeps its current photo.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Request code 1 comes from the album picker in onPickMedia; the uri of the chosen
            // Photo is copied into the slot's temp file. A null data intent or a bad extra is
            // caught and logged.
            case 1:
                try {
                    Photo photo = (Photo) data.getSerializableExtra("selected_photo");
                    if (photo != null) {

                        saveSelectedPhoto(photo.getUri());
                    }
                } catch (Exception e) {
                    Log.error("TAG_REAL_NAME_AUTH", e, true);
                }
                break;
            // Request code 2 comes from the camera in onTakeMedia, which wrote straight to the
            // temp file through EXTRA_OUTPUT, so the file only needs checking and showing.
            case 2:
                applyTempPhoto();
                break;
        }
    }


    /**
     * Also called from onStop. Photo URLs are always overwritten, possibly with empty values; the
     * trimmed name and the ID number are written only when non-empty.
     */
    public RealNameInfo collectAuthInfo() {
        if (cachedInfo == null) {
            cachedInfo = new RealNameInfo();
        }

        cachedInfo.frontpic = mUploadPhotoFront.getUploadSuccessPhotoUrl();
        cachedInfo.backpic = mUploadPhotoReverse.getUploadSuccessPhotoUrl();
        cachedInfo.handpic = mUploadPhotoWithSelf.getUploadSuccessPhotoUrl();

        String realName = mEditRealName.getText().toString();
        if (StringUtils.isNotEmpty(realName)) {
            cachedInfo.realname = realName.trim();
        }

        String idCard = mEditIdCardNo.getText().toString();
        if (StringUtils.isNotEmpty(idCard)) {
            cachedInfo.idcard = idCard;
        }

        return cachedInfo;
    }

    /**
     * Returns false after onDestroyView, because unbinding sets these fields to null.
     */
    public boolean hasPendingPhoto() {
        if (mUploadPhotoFront == null || mUploadPhotoReverse == null || mUploadPhotoWithSelf == null) {
            return false;
        }

        return (mUploadPhotoFront.isUploading()
                || mUploadPhotoReverse.isUploading()
                || mUploadPhotoWithSelf.isUploading());
    }

    private void saveSelectedPhoto(Uri uri) {


        // The slot comes from photoType, which onPickMedia set before the album opened.
        RnaIDCardPhotoUploadView photoView = getPhotoView(photoType);
        if (photoView == null) {

            return;
        }

        File tempFile = photoView.getTempFile();
        if (tempFile == null) {
            return;
        }
        String tempFilFullPath = tempFile.getPath();
        // The parent directory is the temp path cut at the file name. For example,
        // "/cache/rna/front.jpg" with name "front.jpg" gives "/cache/rna/". The uri is saved there
        // under the same name, and applyTempPhoto then checks that file.
        int index = tempFilFullPath.indexOf(photoView.getTempPhotoFileName());
        String tempFileParentDir = tempFilFullPath.substring(0, index);
        UriFileUtils.saveUriToFile(AppContext.getInstance(), tempFileParentDir, photoView.getTempPhotoFileName(), uri);
        applyTempPhoto();
    }

    private void applyTempPhoto() {

        RnaIDCardPhotoUploadView photoView = getPhotoView(photoType);
        if (photoView == null) {
            return;
        }

        // Only a file that passes the size and type checks is shown. A missing file is skipped
        // without a message; other failures show a toast inside isPhotoValid.
        if (isPhotoValid(photoView.getTempFile())) {

            photoView.refreshPhoto();
        }
    }

    @Override
    public void onTakeMedia(int type) {
        // Set before the checks below, so even an aborted capture changes the slot that later
        // results go to.
        photoType = type;

        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            RnaIDCardPhotoUploadView photoView = getPhotoView(photoType);
            if (photoView == null || photoView.getTempFile() == null) {
                return;
            }

            if (getContext() != null) {
                // The context's hash code is passed as the permission request code. If the check
                // fails, no camera intent is started here.
                if (PermissionChecker.checkCameraPermission(getActivity(), getContext().hashCode(),
                    AppResHelper.getString(R.string.txt_camera_for_qr_capture))
                    ) {
                    // The camera writes its full image through a content uri into the slot's temp
                    // file, so the request code 2 result carries no data to read.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileUriHelper.getFileUri(getContext(), photoView.getTempFile()));
                    startActivityForResult(intentFromCapture, 2);
                }
            }
        } catch (ActivityNotFoundException e) {
            // Thrown when no app handles image capture; the error is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onPickMedia(int type) {

        if (getActivity() == null) {
            return;
        }

        photoType = type;

        // The album result comes back to onActivityResult with request code 1.
        Intent intent = new AlbumIntentBuilder(true).createIntent(getActivity());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A second unbind throws IllegalStateException in the binding, and it is swallowed here.
        if (binding != null) {
            try {
                binding.unbind();
            } catch (IllegalStateException e) {
            }
        }

        // Cleared together with the views, so a reply that arrives later finds null and
        // handleAuthResult skips goToStep.
        authListener = null;
    }

    /**
     * Any other type, including the default 0 before any request, gives null, and callers return
     * early.
     */
    private RnaIDCardPhotoUploadView getPhotoView(int photoType) {
        if (photoType == 1) {
            return mUploadPhotoFront;
        }
        if (photoType == 2) {
            return mUploadPhotoReverse;
        }
        if (photoType == 3) {
            return mUploadPhotoWithSelf;
        }
        return null;
    }

    private boolean isPhotoValid(File imageFile) {
        // A missing file fails without a toast. The size limit of 4194304 is 4 × 1024 × 1024
        // bytes, and it is checked before the type.
        if (imageFile == null || !imageFile.exists()) {

            return false;
        }


        // 图片不能超过 4MB
        if (imageFile.length() > 4194304L) {

            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.rna_choose_photo_out_of_max_size_toast), Toast.LENGTH_SHORT);
            return false;
        }


        // The extension must equal "png" or "jpg" exactly, so "jpeg" or upper-case values are
        // rejected.
        String imgType = BitmapUtils.getImageExtensionFromFile(imageFile);
        if (StringUtils.isEmpty(imgType) || !(imgType.equals("png") || imgType.equals("jpg"))) {
            UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.rna_choose_photo_type_not_suitable_toast), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    private void requestWebTicket() {
        try {
            final String actvId = "";
            final String callbackUrl = "";
            final String appRedirectUrl = "";
            // This fragment is passed as the callback, so the ticket arrives in onSuccess and
            // failures arrive in onError. Exceptions while building the request are only logged.
            URSdk.customize("cc", this).setProgress(null).build().aquireWebTicket(actvId, callbackUrl, appRedirectUrl);
        } catch (Exception e) {
            Log.error("PhoneSmsLoginFragment", "handleGuideSetPassword", e, true);
        }
    }

    @Override
    public void onSuccess(URSAPI api, Object obj, Object obj2) {
        // Only the web-ticket reply is handled. Its ticket is put into a fixed login address that
        // opens an account page in the in-app browser. A cast or browser failure is logged and
        // still closes the dialog.
        try {
            switch (api) {
                case AQUIRE_WEB_TICKET:
                    dismissCommonDialog();
                    String user_info_url = "https://reg.163.com/services/ticketlogin?ticket=" + ((WebTicket) obj).getTicket() + "&url=https://epay.163.com/wap/h5/accountInfo/view.htm&product=cc&noRedirect=1";
                    BaseBrowserActivity.startWithAutoScale(getActivity(), "", user_info_url, true);
                    break;
            }
        } catch (Exception e) {
            dismissCommonDialog();
            Log.error("PhoneSmsLoginFragment", "onSuccess CallBack Error", e, true);
        }
    }

    @Override
    public void onError(URSAPI api, int code, int errorCode, String errorInfo, Object obj, Object obj2) {
        // Any error from the login SDK closes the progress dialog and shows the generic failure
        // toast.
        dismissCommonDialog();
        UITools.showToastByResId(getActivity(), R.string.feed_back_send_fail_tip, Toast.LENGTH_SHORT);
    }

    @Override
    public void onNetworkStateChanged(int state) {

    }

    @Override
    public void onHandleMessage(Message msg) {

    }
}

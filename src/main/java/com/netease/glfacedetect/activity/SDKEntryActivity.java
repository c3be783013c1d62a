/*
 * Runs the entry screen of the face check: it loads the user's masked name and ID number, requires
 * the privacy checkbox before starting detection, and turns every outcome into one result code for
 * the host. On creation it reports client info through ClientInfoApi and fills the masked fields,
 * or opens the result screen when the data is not valid. Pressing the identify button fetches
 * device info and then starts FaceDetectActivity; its result code comes back through
 * onActivityResult. Every exit path (back, close, "not identify", or detection finishing) goes
 * through finishWithResult, which notifies the global callback and sets the activity result.
 */
package com.netease.glfacedetect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.glfacedetect.Res;
import com.netease.glfacedetect.model.IdMaskResult;
import com.netease.glfacedetect.model.ResultHolder;
import com.netease.glfacedetect.activity.report.ClientInfoApi;
import com.netease.glfacedetect.callback.ResultCallback;
import com.netease.glfacedetect.dialog.DialogMaker;
import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.toast.ToastUtil;
import com.netease.glfacedetect.utils.FileUtils;
import com.netease.glfacedetect.utils.GlobalConfig;
import com.netease.glfacedetect.video.log.Logger;

/**
 * activity for face detect MAIN ACTIVITY
 */
public class SDKEntryActivity extends BaseActivity {

    /**
     * Fills with the masked name and ID number once reportClientInfo succeeds with valid data.
     */
    private TextView nameView;
    private TextView idNumView;
    private TextView identifyButton;
    private ImageView checkImage;

    private ClientInfoApi repository;
    /**
     * Consent flag toggled by checkImage; startFaceDetect runs only while this is true.
     */
    private boolean agreed;
    /**
     * Pale colour shown on the identify button while consent is not given; it is restored on each
     * uncheck.
     */
    private int defaultButtonColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.Layout.activity_gl_facedetect_real_name);
        initViews();
        initRepository();
        loadUserInfo();
    }

    private void initViews() {

        ((ImageView) findViewById(Res.IdRes.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        nameView = findViewById(Res.IdRes.tv_name);
        idNumView = findViewById(Res.IdRes.tv_id_num);

        TextView agreement = findViewById(Res.IdRes.tv_agreement);
        // Offsets 8 to 14 (end exclusive) cover exactly 《隐私政策》, characters 8 through 13, so
        // editing this text means moving the span bounds too.
        SpannableString spannableString = new SpannableString("我同意授权示例按《隐私政策》采集并使用人脸信息用于核实身份");
        spannableString.setSpan(new PrivacyLinkSpan() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }
        }, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would be drawn but never receive taps.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());

        identifyButton = findViewById(Res.IdRes.tv_identify);
        // The button starts in its disabled look because agreed starts false.
        defaultButtonColor = Color.parseColor("#F6ADAD");
        identifyButton.setBackgroundColor(defaultButtonColor);

        agreed = false;
        checkImage = findViewById(Res.IdRes.iv_check);
        checkImage.setImageResource(Res.DrawableRes.ic_gl_facedetect_uncheck);
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreed = !agreed;
                checkImage.setImageResource(agreed ? Res.DrawableRes.ic_gl_facedetect_checked : Res.DrawableRes.ic_gl_facedetect_uncheck);
                if (!agreed) {
                    identifyButton.setBackgroundColor(defaultButtonColor);
                } else {
                    // A checked box swaps the flat colour for the normal button drawable, and
                    // unchecking puts defaultButtonColor back.
                    identifyButton.setBackgroundResource(Res.DrawableRes.sh_gl_facedetect_common_btn);
                }
            }
        });

        identifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays clickable while unchecked, so consent is enforced here with a
                // toast rather than by disabling the view.
                if (!agreed) {
                    ToastUtil.show(SDKEntryActivity.this, "请先阅读并同意隐私政策");
                    return;
                }
                startFaceDetect();
            }
        });

        ((TextView) findViewById(Res.IdRes.tv_not_identify)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initRepository() {
        repository = new ClientInfoApi();
    }

    private void loadUserInfo() {
        // The progress dialog stays up until the callback dismisses it, before either branch runs.
        DialogMaker.showDialog(this);
        repository.reportClientInfo(GlobalConfig.getParamsJson(), new ResultCallback<HttpResult<IdMaskResult>>() {
            @Override
            public void onResult(HttpResult<IdMaskResult> result) {
                DialogMaker.dismissDialog();
                // A failed call and a success with no data are both passed to handleResult with
                // the same arguments.
                if (!result.isSuccess() || result.getData() == null) {
                    handleResult(result, false, 1);
                    return;
                }
                if (result.getData().isValid()) {
                    IdMaskResult idMaskResult = result.getData();
                    nameView.setText(idMaskResult.nameMask);
                    idNumView.setText(idMaskResult.idNumMask);
                } else {
                    // When the returned masks are not valid, the name and ID fields are left
                    // untouched and the result screen opens instead.
                    FaceDetectResultActivity.launch(SDKEntryActivity.this, 3, 1500, "", false, 1);
                }
            }
        });
    }

    /**
     * The base onClick does nothing; the only instance is an anonymous subclass whose onClick
     * opens the policy.
     */
    private static class PrivacyLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in red with no underline, in place of the default link style.
            ds.setColor(Color.parseColor("#E04040"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }

    private void openPrivacyPolicy() {
        try {
            // Opens the policy in an external app first; if startActivity throws, for example
            // because nothing can handle the intent, the same page opens in WebActivity through
            // its "url" extra.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://privacy.example/face-privacy-policy.html"));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", "https://privacy.example/face-privacy-policy.html");
            startActivity(intent);
        }
    }

    private void startFaceDetect() {

        DialogMaker.showDialog(this);
        // The detection screen opens only after the device info request succeeds; a failure goes
        // to handleResult and no screen opens.
        repository.fetchDeviceInfo(new ResultCallback<HttpResult<ResultHolder>>() {
            @Override
            public void onResult(HttpResult<ResultHolder> result) {
                DialogMaker.dismissDialog();
                if (result.isSuccess()) {
                    Intent intent = new Intent(SDKEntryActivity.this, FaceDetectActivity.class);
                    // Request code 1; whatever code FaceDetectActivity sets comes back unchanged
                    // through onActivityResult.
                    startActivityForResult(intent, 1);
                } else {
                    handleResult(result, false, 1);
                }
            }
        });
    }

    private void finishWithCode(int code) {
        finishWithResult(code, "");
    }

    private void finishWithResult(int code, String resultExt) {

        // Clears cached files before reporting, so it runs on every exit path.
        FileUtils.clearCache();
        // code 1 means the check passed
        boolean pass = code == 1;
        GlobalConfig.ResultCallback resultCallback = GlobalConfig.getCallback();
        if (resultCallback != null) {
            Logger.log("FACE_DETECT_SDK_response", "code:" + code + ",pass:" + pass);
            // The callback receives the raw code, the pass flag derived from it and the extra
            // text; for example code 1 gives pass true, and 1402 gives pass false.
            resultCallback.onResult(code, pass, resultExt);
        }
        Intent intent = new Intent();
        intent.putExtra("gl_face_detect_result_pass", pass);
        intent.putExtra("gl_face_detect_result_ext", resultExt);
        // The same code is the activity result code, so the caller gets it in both ways.
        setResult(code, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A non-empty extra from the detection screen is forwarded; otherwise the code is reported
        // with an empty extra.
        if (data != null) {
            String ext = data.getStringExtra("gl_face_detect_result_ext");
            if (!TextUtils.isEmpty(ext)) {
                finishWithResult(resultCode, ext);
                return;
            }
        }
        finishWithCode(resultCode);
    }

    @Override
    public void onBackPressed() {
        // result code for the SDK being closed by the user
        finishWithCode(1402);
    }
}

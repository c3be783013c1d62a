/*
 * Screen that checks a phone number with an SMS code and then sends the phone, the code and the
 * urs extra in one confirm request. Edits in either input view call onInputContentChanged. That
 * method caches the phone and code text and toggles the two buttons. The get-code and confirm
 * buttons send JSON requests through TcpHelper, and both share one request tag and one
 * responseHandler, which tells the two replies apart by sub-command. Each button is disabled while
 * its request is out and comes back on failure, timeout or further typing; a successful confirm
 * closes the activity, and onDestroy cancels anything still pending.
 */
package com.netease.ccrecordlive.activity.login.unregister;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.controller.protocol.ProtocolIds;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUnregisteredActivity extends BaseFragmentActivity implements CustomLoginInputView.ContentChangeListener {
    private String logTag = LoginUnregisteredActivity.class.getSimpleName();
    /**
     * The instance hash makes the tag unique to this activity, so onDestroy cancels only its own
     * requests; it relies on logTag, declared above, being initialised first.
     */
    private String requestTag = logTag + hashCode();
    private CustomLoginInputView phoneInput;
    private CustomLoginInputView codeInput;
    private TextView confirmButton;
    private TextView getCodeButton;
    /**
     * Cached copy of the phone field, refreshed on each edit by onInputContentChanged; it stays
     * null until the first edit.
     */
    private String phoneNumber;
    private String validateCode;
    /**
     * Taken from the launching intent's urs extra and sent unchanged with the confirm request.
     */
    private String urs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_unregistered_act);

        setTitleBar("取消注册账号申请");
        phoneInput = findViewById(R.id.input_phone_num);
        codeInput = findViewById(R.id.input_validate_code);
        confirmButton = findViewById(R.id.txt_confirm);
        getCodeButton = findViewById(R.id.txt_get_validate_code);
        // Edits in either input reach onInputContentChanged, which re-reads both fields, so each
        // button's state depends on the two texts together.
        phoneInput.setCustomInputContentChangeListener(this);
        codeInput.setCustomInputContentChangeListener(this);

        getCodeButton.setOnClickListener(v -> {
            fetchValidateCode();
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/unregister/LoginUnregisteredActivity", "onClick", "51", v);
        });

        confirmButton.setOnClickListener(v -> {
            confirmAndValidate();
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/unregister/LoginUnregisteredActivity", "onClick", "52", v);
        });
        // Read only here; onNewIntent does not refresh it, so a reused instance keeps the first
        // intent's value.
        urs = getIntent().getStringExtra("urs");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(logTag, "onNewIntent");

    }

    private void fetchValidateCode() {
        // Requires exactly 11 characters: a 10-character entry is rejected with a toast and
        // nothing is sent.
        if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            ToastUtil.showToastRes(this, com.netease.ccrecordlive.R.string.login_sms_error_phone_number_is_invalid, Toast.LENGTH_SHORT);
            return;
        }


        Logger.debug(logTag, "fetchValidateCode $mCurInputPhoneNo");

        JsonData requestJson = new JsonData();

        // A JSONException is only logged; the request is still sent after it.
        try {
            requestJson.mJsonData.put("mobile", phoneNumber);
        } catch (JSONException e) {
            Logger.warn(logTag, "fetchValidateCode json error $e");
        }

        // The reply reaches responseHandler with the secondary sub-command, which is how it is
        // told apart from the confirm reply.
        TcpHelper.getInstance().send(requestTag,ProtocolIds.PROTOCOL_ID_PRIMARY, ProtocolIds.PROTOCOL_ID_SECONDARY, requestJson, true, responseHandler);
        // Stays disabled until a failure or timeout callback, or the next edit in either field,
        // turns it back on; a successful send does not.
        getCodeButton.setEnabled(false);

    }

    private void confirmAndValidate() {
        // The code is checked before the phone, so with both empty the user sees the code prompt.
        if (StringUtils.isEmpty(validateCode)) {
            ToastUtil.showToastRes(this, com.netease.ccrecordlive.R.string.login_sms_input_sms_code, Toast.LENGTH_SHORT);
            return;
        }

        // Rejects numbers shorter than 11 characters, so an 8-character entry is refused with a
        // toast.
        if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
            ToastUtil.showToastRes(this, com.netease.ccrecordlive.R.string.login_sms_error_phone_number_is_invalid, Toast.LENGTH_SHORT);
            return;
        }


        Logger.debug(logTag, "confirmAndValidate $mCurInputPhoneNo $mValidateCode");

        JsonData requestJson = new JsonData();
        try {
            requestJson.mJsonData.put("mobile", phoneNumber);
            requestJson.mJsonData.put("vcode", validateCode);
            // If urs is null, JSONObject.put removes the key, so the request then carries only
            // mobile and vcode.
            requestJson.mJsonData.put("urs", urs);
        } catch (JSONException e) {
            Logger.warn(logTag, "confirmAndValidate json error $e");
        }
        TcpHelper.getInstance().send(requestTag,ProtocolIds.PROTOCOL_ID_PRIMARY, ProtocolIds.PROTOCOL_ID_TERTIARY, requestJson, true, responseHandler);
        // Turned back on only by onConfirmFailed, onConfirmTimeout or a later edit; on success the
        // activity finishes instead.
        confirmButton.setEnabled(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests sent under this instance's tag when the screen is destroyed.
        TcpHelper.getInstance().cancel(requestTag);
    }

    private TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String requestKey, short protocolId, short subcmd, JsonData response) {
            // Replies for other primary ids are ignored, and a reply without a data object is
            // dropped too, leaving the pressed button disabled until the next edit.
            if (protocolId == ProtocolIds.PROTOCOL_ID_PRIMARY) {
                JSONObject data = response.mJsonData.optJSONObject("data");
                if (data == null) return;
                // Only the exact string OK counts as success; any other or missing code takes the
                // failure branch and shows the reply's msg.
                String code = data.optString("code");

                if (subcmd == ProtocolIds.PROTOCOL_ID_SECONDARY) {
                    if ("OK".equals(code)) {
                        ToastUtil.showToastRes(getApplication(), R.string.login_sms_code_send_success, Toast.LENGTH_SHORT);
                    } else {
                        Logger.info(logTag, "fetchValidateCode fail! $response");
                        String msg = data.optString("msg");
                        // Posted to MainThreadHandler so the toast and the button change run on
                        // the main thread.
                        MainThreadHandler.post(() -> onFetchCodeFailed(msg));
                    }

                } else if (subcmd == ProtocolIds.PROTOCOL_ID_TERTIARY) {
                    if ("OK".equals(code)) {
                        Logger.info(logTag, "cancel unregister success!");
                        ToastUtil.showToastRes(getApplication(), R.string.unregister_cancel_success, Toast.LENGTH_SHORT);
                        LoginUnregisteredActivity.this.finish();
                    } else {
                        Logger.info(logTag, "confirmAndValidate fail! $response");
                        String msg = data.optString("msg");
                        MainThreadHandler.post(() -> onConfirmFailed(msg));
                    }
                }
            }
        }

        private void onFetchCodeFailed(String msg) {
            ToastUtil.showToast(getApplication(), msg, Toast.LENGTH_SHORT);
            // Turns back on only when a phone number is present, the same rule
            // onInputContentChanged uses.
            getCodeButton.setEnabled(StringUtils.isNotEmpty(phoneNumber));
        }

        private void onConfirmFailed(String msg) {
            ToastUtil.showToast(getApplication(), msg, Toast.LENGTH_SHORT);
            confirmButton.setEnabled(true);
        }

        @Override
        public void onTimeout(String requestKey, short protocolId, short subcmd) {
            // Base handling runs first; then the sub-command picks which button to restore.
            super.onTimeout(requestKey, protocolId, subcmd);
            if (protocolId == ProtocolIds.PROTOCOL_ID_PRIMARY) {
                if (subcmd == ProtocolIds.PROTOCOL_ID_SECONDARY) {
                    Logger.warn(logTag, "getValidateCode time out!");
                    MainThreadHandler.post(() -> onFetchCodeTimeout());
                } else if (subcmd == ProtocolIds.PROTOCOL_ID_TERTIARY) {
                    Logger.warn(logTag, "confirmAndValidate time out!");
                    MainThreadHandler.post(() -> onConfirmTimeout());
                }
            }
        }

        private void onFetchCodeTimeout() {
            ToastUtil.showToastRes(getApplication(), com.netease.ccrecordlive.R.string.login_sms_error_network_unable, Toast.LENGTH_SHORT);
            getCodeButton.setEnabled(StringUtils.isNotEmpty(phoneNumber));
        }

        private void onConfirmTimeout() {
            ToastUtil.showToastRes(getApplication(), com.netease.ccrecordlive.R.string.login_sms_error_network_unable, Toast.LENGTH_SHORT);
            confirmButton.setEnabled(true);
        }
    };

    @Override
    public void onInputContentChanged() {
        phoneNumber = phoneInput.getText();
        getCodeButton.setEnabled(StringUtils.isNotEmpty(phoneNumber));

        validateCode = codeInput.getText();
        // Confirm needs a non-empty phone and a code of at least 4 characters: 123 keeps it
        // disabled, 1234 enables it. Any edit also turns back on a button disabled by a pending
        // request.
        confirmButton.setEnabled(StringUtils.isNotEmpty(phoneNumber) && StringUtils.isNotEmpty(validateCode) && validateCode.length() >= 4);
    }

}

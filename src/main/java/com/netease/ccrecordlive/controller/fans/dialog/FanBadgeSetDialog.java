/*
 * Shows a dialog where the anchor types a fans badge name and submits it. The input is trimmed
 * live to a weighted length of 6, and the trimmed text is mirrored into a preview label. Close
 * swaps this dialog for the close notice. Save sends the name through the fans badge controller
 * and handles the reply on the main thread, with a success path, coded error toasts, or a generic
 * failure toast.
 */
package com.netease.ccrecordlive.controller.fans.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.fans.FansBadgeController;

import org.json.JSONException;
import org.json.JSONObject;

public class FanBadgeSetDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Both fields are assigned by the generated binding in onCreateView, so they are null before
     * that call and after unbind.
     */
    @BindView(R.id.et_input_name) EditText inputEt;
    @BindView(R.id.fan_badge_text) TextView fanBadgeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fan_badge_set_layout, null);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
         inputEt.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

             }

             @Override
             public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

             }

             @Override
             public void afterTextChanged(Editable editable) {
                 // Both branches below feed the preview label, so it always shows the trimmed text
                 // or nothing.
                 if (!TextUtils.isEmpty(editable)) {
                     String badgeName = truncateBadgeName(editable);
                     fanBadgeText.setText(badgeName);
                     if (!TextUtils.isEmpty(badgeName)) {
                         // Calling setText on the input fires afterTextChanged again; this
                         // equality check makes the second pass a no-op and ends the recursion.
                         if (!TextUtils.equals(badgeName, inputEt.getText().toString())) {
                             inputEt.setText(badgeName);
                         }
                     }
                     // Replacing the text resets the caret, so it is moved back to the end of the
                     // input.
                     inputEt.setSelection(inputEt.getText().toString().length());
                 } else if (TextUtils.isEmpty(editable)) {
                     fanBadgeText.setText("");
                 }
                 BehaviorLog.logTextChanged("com/netease/ccrecordlive/controller/fans/dialog/FanBadgeSetDialog$1", "afterTextChanged", "73", this, editable);
             }
         });
    }

    /**
     * 截取的长度规则：
     * 1、汉字长度为2
     * 2、其他字符长度为1
     * 3、总长度不能超过6
     *
     */
    private String truncateBadgeName(CharSequence charSequence) {
        // Each character is weighted and added to a running total, and the loop stops at the first
        // character that pushes the total past 6. For example "abcde中f": e brings the total to 5
        // and 中 to 7, so the loop breaks and the result is "abcde". The f after it is dropped even
        // though it would fit.
        String input = charSequence.toString();
        StringBuilder truncateBadgeName = new StringBuilder();
        int inputLength = 0;
        for(int i=0;i<input.length();i++) {
            String character = String.valueOf(input.charAt(i));
            // Only characters in the range U+4E00–U+9FA5 count as 2; every other char, including
            // each half of a surrogate pair, counts as 1.
            if (character.matches("[\u4E00-\u9FA5]+")) {
                inputLength += 2;
            } else {
                inputLength += 1;
            }
            if (inputLength > 6) {
                break;
            }
            truncateBadgeName.append(character);
        }

        return truncateBadgeName.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built with the app's DialogFragment style rather than the default dialog
        // theme.
        return new Dialog(getActivity(), R.style.DialogFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    @OnClick({R.id.iv_close, R.id.bt_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The close notice is shown while this fragment is still attached, so its fragment
                // manager is still valid when the notice is added.
                FragmentDialogUtils.showDialog(getFragmentManager(), new FanBadgeCloseDialog());
                dismiss();
                break;
            case R.id.bt_save:
                submitBadgeName();
                break;
            default:
                break;
        }
        BehaviorLog.logClick("com/netease/ccrecordlive/controller/fans/dialog/FanBadgeSetDialog", "onClick", "120", v);
    }

    private void submitBadgeName() {
        try {
            // The input is already trimmed by the watcher, so only emptiness is checked before
            // sending.
            if (TextUtils.isEmpty(inputEt.getText().toString())) {
                Toast.makeText(getContext(), AppResHelper.getString(R.string.fan_badge_input_non_null), Toast.LENGTH_SHORT).show();
                return;
            }
            // The catch below exists because createFanBadge is declared to throw JSONException. A
            // thrown exception is only printed, and nothing is shown to the user.
            FansBadgeController.getInstance().createFanBadge(inputEt.getText().toString(), "1000", new TcpResponseHandler() {
                @Override
                public void onResponse(String dataId, short firstId, short secondId, JsonData data) {
                    // The reply is handled by posting to the main thread, where the toasts, the
                    // page launch and dismiss run.
                    MainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A dialog closed before the reply has nothing left to show.
                            if (!FanBadgeSetDialog.this.isAdded()) {
                                return;
                            }
                            JSONObject result = data.mJsonData != null ? data.mJsonData.optJSONObject("data") : null;
                            if (result != null) {
                                // Result 0 is success: a titled banner page opens at the badge
                                // settings URL on the current activity, a success toast shows, and
                                // this dialog closes.
                                if (result.optInt("result") == 0) {
                                    BannerActivity.startBannerWithTitle(AppContext.getInstance().currentActivity, ServerUrls.fanBadgeSetUrl, "粉丝徽章");
                                    Toast.makeText(FanBadgeSetDialog.this.getContext(), AppResHelper.getString(R.string.fan_badge_create_success), Toast.LENGTH_LONG).show();
                                    FanBadgeSetDialog.this.dismiss();
                                } else {
                                    showSubmitError(result.optInt("result"));
                                }
                            } else {
                                // No JSON payload, or one without a data object, shows the generic
                                // failure toast.
                                Toast.makeText(FanBadgeSetDialog.this.getContext(), AppResHelper.getString(R.string.fan_badge_create_fail), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the six listed result codes show a message; any other non-zero code shows nothing, and
     * the dialog stays open.
     */
    private void showSubmitError(int result) {
        switch (result) {
            case 103:
                Toast.makeText(getContext(), "已经有粉丝徽章", Toast.LENGTH_LONG).show();
                break;
            case 105:
                Toast.makeText(getContext(), "非签约主播", Toast.LENGTH_LONG).show();
                break;
            case 104:
                Toast.makeText(getContext(), "主播等级不够", Toast.LENGTH_LONG).show();
                break;
            case 101:
                Toast.makeText(getContext(), "徽章名包含敏感词", Toast.LENGTH_LONG).show();
                break;
            case 114:
                Toast.makeText(getContext(), "徽章名称已被占用", Toast.LENGTH_LONG).show();
                break;
            case 115:
                Toast.makeText(getContext(), "主播不在白名单中", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}

/*
 * A landscape dialog for editing the live room title and toggling whether two kinds of chat
 * message are shown. Each checkbox change is written to UserSession at once. A title edit is
 * checked only when the soft keyboard reports it was hidden, or when the dialog pauses. If the
 * text differs from the title passed to newInstance, it goes to WordValidator. An accepted title
 * is posted on the EventBus as a LiveRoomEvent; a rejected one reverts the field and shows a
 * toast.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.JsonCallback;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.WordValidator;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.cc.widget.ClipEditText;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSession;
import com.netease.ccrecordlive.event.LiveRoomEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

public class LandMessageTypeScreeningDialog extends DialogFragment implements ClipEditText.OnHideSoftInputListener {

    private ClipEditText titleEditText;
    /**
     * Title the dialog opened with. It is the baseline for deciding whether validation is needed
     * and the value restored on rejection.
     */
    private String originalTitle;

    /**
     * Set while a validation request is outstanding so repeated hide or pause callbacks don't send
     * overlapping requests. Both callbacks clear it.
     */
    private boolean validating = false;

    public LandMessageTypeScreeningDialog() {
    }

    /**
     * The title is stored in the arguments bundle and read back in onCreate. It must be non-null,
     * because setupTitleEditor calls length() on it.
     */
    public static LandMessageTypeScreeningDialog newInstance(String title) {
        LandMessageTypeScreeningDialog dialog = new LandMessageTypeScreeningDialog();
        Bundle extras = new Bundle();
        extras.putString("title", title);
        dialog.setArguments(extras);
        return dialog;
    }

    private void setupTitleEditor(View view) {
        titleEditText = (ClipEditText) view.findViewById(R.id.edit_text_title);
        titleEditText.setText(originalTitle);
        // Puts the cursor after the last character, e.g. index 5 for a five-letter title.
        titleEditText.setSelection(originalTitle.length());

        titleEditText.setOnHideSoftInputListener(this);
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles Done, and IME_NULL, which an enter key sends. Returning true consumes
                // the action so the editor does nothing else with it.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    SoftKeyboardListener.hideSoftKeyboard(titleEditText);
                    titleEditText.clearFocus();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onHideSoftInput() {
        if (validating) {
            return;
        }
        validating = true;
        Log.info("TAG_DEBUG_TITLE_ED", "onSoftKeyboardClosed", false);
        // An unchanged title skips the network call. The flag must be cleared here, or every later
        // check would be ignored.
        if (TextUtils.equals(originalTitle, titleEditText.getText().toString())) {
            validating = false;
            return;
        }
        WordValidator.validate(titleEditText.getText().toString(), new JsonCallback() {
            @Override
            public void onError(Exception e, int id) {
                validating = false;
                // Skips logging when the fragment is detached or onDestroy has already cleared the
                // editor.
                if (!isDetached() && titleEditText != null) {
                    Log.e("TAG_DEBUG_TITLE_ED", "validateWord err = " + e.toString(), true);
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                Log.info("TAG_DEBUG_TITLE_ED", "validateWord response = " + response.toString(), false);
                validating = false;
                // A response that arrives after onDestroy finds the editor null and is dropped.
                if (isDetached() || titleEditText == null) {
                    return;
                }
                // The response is keyed by the submitted text. If that key is missing, optBoolean
                // returns false, so the edit is treated as rejected and reverted.
                boolean titleStatus = response.optBoolean(titleEditText.getText().toString());
                if (titleStatus) {
                    EventBus.getDefault().post(new LiveRoomEvent(titleEditText.getText().toString(), 4));
                } else {
                    titleEditText.setText(originalTitle);
                    titleEditText.setSelection(originalTitle.length());
                    DialogHelper.showToast(AppContext.getInstance(),
                            AppResHelper.getString(R.string.title_un_validate_ed_title, new Object[0]), 0);
                }
            }
        }, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setCanceledOnTouchOutside(true);

        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        // Anchors the dialog window to the bottom-right corner of the screen.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The width comes from a dimension resource and the height fills the screen, giving a
        // full-height side panel.
        window.setLayout((int) AppResHelper.getDimension(R.dimen.with_land_dialog), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance. Otherwise getArguments() has no
        // bundle to read.
        originalTitle = getArguments().getString("title");
    }

    @NotNullable
    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sets the host activity's window to SOFT_INPUT_ADJUST_NOTHING, so the keyboard opened by
        // this dialog doesn't resize or pan the activity behind it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        Dialog dialog = new Dialog(getActivity(), R.style.AttentionHorizontalDialog);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_msg_type_screen, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener and nulls the field, which the validation callbacks check so late
        // responses are ignored.
        titleEditText.setOnHideSoftInputListener(null);
        titleEditText = null;
        validating = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs the same check as a keyboard hide, so an edit made just before the dialog is paused
        // is still validated.
        onHideSoftInput();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitleEditor(view);
        final CheckBox checkBoxHighV = (CheckBox) view.findViewById(R.id.check_box_high_v);
        final CheckBox checkBoxJoin = (CheckBox) view.findViewById(R.id.check_box_join);
        // Both checkboxes start from the stored UserSession values. Listeners are attached only
        // afterwards, so this initial state is not written back.
        checkBoxHighV.setChecked(UserSession.isShowHighVMessage());
        checkBoxJoin.setChecked(UserSession.isShowJoinMessage());
        checkBoxHighV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSession.setShowHighVMessage(isChecked);
            }
        });
        checkBoxJoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSession.setShowJoinMessage(isChecked);
            }
        });
        DialogUtils.setupDialog(getDialog(), false);
    }
}

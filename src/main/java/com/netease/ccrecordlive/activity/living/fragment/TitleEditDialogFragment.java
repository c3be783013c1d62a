/*
 * Shows a landscape side panel for editing the live room title, plus two checkboxes that write
 * chat display settings to UserSettings as they change. The title is checked with the server when
 * the edit text reports through HideSoftInputListener that the keyboard was hidden, or when the
 * fragment pauses. An unchanged title is skipped. Otherwise one request is sent, and
 * keyboardClosed blocks further sends until onDestroy resets it. An accepted title is posted on
 * EventBus; a rejected one puts the original text back and shows a toast.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.app.Dialog;
import android.os.Bundle;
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

import androidx.fragment.app.DialogFragment;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.cc.widget.ClipEditText;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.holder.ObjectIntHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

public class TitleEditDialogFragment extends DialogFragment implements ClipEditText.HideSoftInputListener{

    private ClipEditText editTitle;
    /**
     * Title passed to newInstance; it is used to detect changes and to restore the text when the
     * server rejects the edit.
     */
    private String originalTitle;
    // 键盘是否已经关闭
    private boolean keyboardClosed = false;

    /**
     * The title must be non-null, because bindEditText calls length() on the value read back in
     * onCreate.
     */
    public static TitleEditDialogFragment newInstance(String title) {
        TitleEditDialogFragment f = new TitleEditDialogFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by newInstance; without arguments getArguments() is null
        // and this line throws.
        originalTitle = getArguments().getString("title");
    }

    @Override
    @NotNullable
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Changes the host activity's window so the keyboard neither resizes nor pans it while the
        // dialog is open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        Dialog dialog = new Dialog(getActivity(), R.style.AttentionHorizontalDialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_msg_type_screen, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Width comes from a dimension resource and height fills the window; the gravity set above
        // places the panel at the bottom right.
        window.setLayout((int)AppResHelper.getDimension(R.dimen.with_land_dialog), WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 编辑直播间title
        bindEditText(view);

        CheckBox cbValidate = view.findViewById(R.id.check_box_high_v);
        CheckBox cbEnterRoom = view.findViewById(R.id.check_box_join);

        // Each checkbox starts from the stored setting and writes back on every change, so there
        // is no separate save step.
        cbValidate.setChecked(UserSettings.isMsgHighVEnter());
        cbEnterRoom.setChecked(UserSettings.isMsgEnterRoom());
        cbValidate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettings.setMsgHighVEnter(isChecked);
            }
        });
        cbEnterRoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettings.setMsgEnterRoom(isChecked);
            }
        });

        getDialog().setCanceledOnTouchOutside(false);
    }

    private void bindEditText(View view) {
        editTitle = view.findViewById(R.id.edit_text_title);
        editTitle.setText(originalTitle);
        // Puts the cursor at the end of the current title.
        editTitle.setSelection(originalTitle.length());
        editTitle.setOnHideSoftInputListener(this);
        editTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 0 equals IME_NULL, which is what the Enter key sends, so both Done and
                // Enter hide the keyboard, drop focus and consume the action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0) {
                    SoftKeyboardListener.hideSoftKeyboard(editTitle);
                    editTitle.clearFocus();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing runs the same check as a keyboard hide, so a changed title is submitted even
        // when no hide event arrives.
        onHideSoftInput();
    }

    @Override
    public void onHideSoftInput() {
        if (keyboardClosed) {
            return;
        }

        Log.info("TAG_DEBUG_TITLE_ED", "onSoftKeyboardClosed", false);
        // An unchanged title sends nothing and leaves the submission open.
        if (TextUtils.equals(originalTitle, editTitle.getText().toString())) {
           return;
        }

        // Set before the request, so later hide or pause events send nothing, whatever the server
        // answers; only onDestroy clears it.
        keyboardClosed = true;

        HttpRequestUtil.submitFeedback(editTitle.getText().toString(), new BaseHttpCallback() {
            @Override
            public void onResponse(Object o, int id) {
                handleValidateResponse((JSONObject) o, id);
            }

            @Override
            public void onError(Exception e, int id) {
                // onDestroy sets editTitle to null, so a callback that arrives after destroy does
                // nothing.
                if (isDetached() || editTitle == null) {
                    return;
                }
                Log.e("TAG_DEBUG_TITLE_ED", "validateWord err = " + e.toString(), true);
            }

            public void handleValidateResponse(JSONObject jsonObject, int id) {
                Log.info("TAG_DEBUG_TITLE_ED", "validateWord response = " + jsonObject.toString(), false);
                if (isDetached() || editTitle == null) {
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    return;
                }
                // An empty id in data means the title passed, and it is posted as an
                // ObjectIntHolder with 4. Any id means rejection: the text returns to
                // originalTitle and a toast is shown.
                if (StringUtils.isEmpty(data.optString("id"))) {
                    EventBus.getDefault().post(new ObjectIntHolder(editTitle.getText().toString(), 4));
                } else {
                    // keyboardClosed stays true after a rejection, so later edits are not sent
                    // before onDestroy.
                    editTitle.setText(originalTitle);
                    editTitle.setSelection(originalTitle.length());
                    UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.title_un_validate_ed_title, new Object[0]), 0);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener and clearing the field makes pending HTTP callbacks see editTitle
        // as null and stop.
        editTitle.setOnHideSoftInputListener(null);
        editTitle = null;
        keyboardClosed = false;
    }
}

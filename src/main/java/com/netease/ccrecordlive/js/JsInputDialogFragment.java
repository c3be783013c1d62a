/*
 * Text-input dialog that returns what the user typed to a web page's JS request. showInput stores
 * the callback id, preset text, hint and keyboard mode, then shows the dialog under its class name
 * as tag. onCreateView builds the views from those fields, restoring the saved ones after
 * recreation. Confirm or the IME send action calls submit, which posts a JsKeyValue of callbackId
 * and the text on the default EventBus and dismisses. Cancel or a tap on the outer content frame
 * dismisses without posting anything.
 */
package com.netease.ccrecordlive.js;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.js.model.JsKeyValue;

import org.greenrobot.eventbus.EventBus;

public class JsInputDialogFragment extends DialogFragment {
    private String hintText;
    private String initialText;

    /**
     * Chooses one of four keyboard modes in applyInputType; any value other than 0 to 3 leaves the
     * layout's defaults.
     */
    private int inputType;
    /**
     * Returned unchanged inside the posted JsKeyValue, so the receiver can match the result to the
     * request that opened the dialog.
     */
    private String callbackId;

    private View rootView;
    private FrameLayout contentFrame;
    private EditText inputEditText;
    private TextView confirmView;
    private TextView cancelView;

    /**
     * Shared by the three clickable views. A tap on the content frame counts as cancel.
     */
    private View.OnClickListener clickListener = new AbsDebounceOnClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.fl_content:
                case R.id.text_cancel:
                    dismiss();
                    break;
                case R.id.text_confirm:
                    submit();
                    break;
            }
            // Runs after the switch, so every click is logged whichever branch ran.
            BehaviorLog.logClick("com/netease/ccrecordlive/js/JsInputDialogFragment", "onSingleClick", "149", v);
        }


    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation the fields come back from the bundle before any view reads them.
        if (savedInstanceState != null) {
            callbackId = savedInstanceState.getString("callbackId");
            hintText = savedInstanceState.getString("hintText");
            inputType = savedInstanceState.getInt("inputType");
        }
        // Inflated without a parent, so the root's layout_* attributes are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.fragment_js_input_dialog, null);
        contentFrame = (FrameLayout) rootView.findViewById(R.id.fl_content);
        inputEditText = (EditText) rootView.findViewById(R.id.input_content);
        confirmView = (TextView) rootView.findViewById(R.id.text_confirm);
        cancelView = (TextView) rootView.findViewById(R.id.text_cancel);
        // Must come after inputEditText is found, because applyInputType returns early while it is
        // null.
        applyInputType();
        if (StringUtils.isNotEmpty(hintText)) {
            inputEditText.setHint(hintText);
        }

        // Puts the cursor after the preset text; for example, "abc" sets the selection to 3.
        if (initialText != null) {
            inputEditText.setText(initialText);
            inputEditText.setSelection(initialText.length());
        }
        inputEditText.requestFocus();
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only IME send submits, but returning true consumes every editor action, so other
                // actions such as done trigger no default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submit();
                }
                return true;
            }
        });

        contentFrame.setOnClickListener(clickListener);
        confirmView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Makes the window resize for the soft keyboard and asks for the keyboard to show, so the
        // focused input opens ready to type.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog in the RoomChatDialog style; DialogFragment sets the view from
        // onCreateView as its content.
        return new Dialog(getActivity(), R.style.RoomChatDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("callbackId", callbackId);
        outState.putString("hintText", hintText);
        outState.putInt("inputType", inputType);
    }


    /**
     * Returns early when manager is null or already holds a fragment with this tag, so a second
     * call while one dialog is attached is ignored. Parameters are stored before show() so
     * onCreateView can read them.
     */
    public void showInput(FragmentManager manager, String callbackId, String initialText,
                          String hintText, int inputType) {
        if (manager == null || manager.findFragmentByTag(JsInputDialogFragment.class.getSimpleName()) != null) {
            return ;
        }
        this.callbackId = callbackId;
        this.initialText = initialText;
        this.hintText = hintText;
        this.inputType = inputType;
        super.show(manager, JsInputDialogFragment.class.getSimpleName());
    }

    /**
     * Posts the text, even if empty, together with callbackId, then always dismisses. If the views
     * were never created, nothing is posted but the dialog is still dismissed.
     */
    private void submit() {
        if (inputEditText != null) {
            String resultString = inputEditText.getText().toString();
            EventBus.getDefault().post(new JsKeyValue(callbackId, resultString));
        }

        dismiss();
    }


    // 根据 inputType 设置输入框的输入方式
    private void applyInputType() {
        if (inputEditText == null) {
            return ;
        }
        // Mode 0 keeps the default input type but allows up to 4 lines. Mode 1 is numeric with the
        // multi-line flag and 4 lines. Mode 2 is password text. Mode 3 takes decimal numbers.
        switch (inputType) {
            case 0:
                inputEditText.setSingleLine(false);
                inputEditText.setMaxLines(4);
                break;
            case 1:
                inputEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_NUMBER);
                inputEditText.setSingleLine(false);
                inputEditText.setMaxLines(4);
                break;
            case 2:
                inputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
            case 3:
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
    }

}

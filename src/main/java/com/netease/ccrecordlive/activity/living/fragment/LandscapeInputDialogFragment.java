/*
 * Collects one chat message in a dialog and hands it to the hosting LivingRoomActivity through
 * sendMessage, then closes. Sending starts from either the send button or the keyboard's send
 * action, and both run the same debounced listener. The dialog also closes on a touch on the
 * content frame, a back key press, an outside touch, or the edit field's hide-soft-input callback.
 * Every dismissal posts an ObjectIntHolder(6) on the default EventBus. A SoftKeyboardListener
 * created in onViewCreated lifts the input bar by the keyboard height while the keyboard is open,
 * and onDestroyView releases it.
 */
package com.netease.ccrecordlive.activity.living.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.cc.utils.ui.WindowUtils;
import com.netease.cc.widget.ClipEditText;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.holder.ObjectIntHolder;

import org.greenrobot.eventbus.EventBus;

public class LandscapeInputDialogFragment extends DialogFragment
        implements View.OnTouchListener, SoftKeyboardListener.KeyboardListener {
    private TextView sendButton;
    private ClipEditText inputEdit;
    private LinearLayout inputLayout;
    private SoftKeyboardListener softInputHelper;

    /**
     * The text is copied into content before the field is cleared, so the cleared empty string is
     * never what gets sent. If the host is not a LivingRoomActivity, nothing is sent and the text
     * is kept.
     */
    private final View.OnClickListener sendClickListener = new AbsDebounceOnClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            if (getActivity() != null && getActivity() instanceof LivingRoomActivity) {
                LivingRoomActivity activity = (LivingRoomActivity) getActivity();
                final String content = inputEdit.getText().toString();
                inputEdit.setText("");
                activity.sendMessage(content);
            }
            // Runs on every debounced click, so the dialog closes even when no message was sent.
            dismiss();
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/LandscapeInputDialogFragment",
                    "onSingleClick", "142", view);
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied; the
        // SuppressLint above is for this call.
        View view = inflater.inflate(R.layout.fragment_room_landscape_input_dialog, null);
        // Any touch on the content frame goes to onTouch, which closes the dialog.
        view.findViewById(R.id.fl_content).setOnTouchListener(this);
        sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(sendClickListener);

        inputEdit = view.findViewById(R.id.input_content);
        view.findViewById(R.id.btn_chat_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEdit.setText("");
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/fragment/LandscapeInputDialogFragment",
                        "onClick", "55", v);
            }
        });
        inputLayout = view.findViewById(R.id.layout_input);
        // Closing the keyboard from the edit field closes the dialog too; the state-loss variant
        // lets this run after state has been saved.
        inputEdit.setOnHideSoftInputListener(new ClipEditText.HideSoftInputListener() {
            @Override
            public void onHideSoftInput() {
                dismissAllowingStateLoss();
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action goes through performClick, so it gets the same
                // debounce and send path as the button. Other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });
        // getDialog() is already set here because DialogFragment calls onCreateDialog before
        // onCreateView.
        WindowUtils.setupWindow(getDialog().getWindow());
        DialogUtils.setupDialog(getDialog(), false);
        WindowUtils.setupView(inputLayout);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.RoomChatDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on key down only and consumed, so the dialog closes through
                // dismissAllowingStateLoss. Every other key or action returns false and is left to
                // the dialog.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        dismissAllowingStateLoss();
                        return true;
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window == null)
            return;
        // Opens the keyboard when the dialog appears and resizes the window around it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
        // The helper is built at most once per view, because onDestroyView sets it back to null.
        // Focus is requested only when the helper is created, which brings the keyboard up on the
        // edit field.
        if (softInputHelper == null && getActivity() != null) {
            softInputHelper = new SoftKeyboardListener(view);
            softInputHelper.addListener(this);
            if (inputEdit != null) {
                inputEdit.requestFocus();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Posted before super.onDismiss, and on every dismissal path: send, back, outside touch,
        // frame touch or keyboard hide.
        EventBus.getDefault().post(new ObjectIntHolder(6));
        super.onDismiss(dialog);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes the touch so it goes no further than closing the dialog.
        dismissAllowingStateLoss();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the field to null lets a recreated view build a fresh helper in onViewCreated.
        if (softInputHelper != null) {
            softInputHelper.release(this);
            softInputHelper = null;
        }
    }

    @Override
    public void onKeyboardShow(int keyboardHeight) {
        // The bottom margin is set to the keyboard height, so an 800 px keyboard lifts the bar by
        // 800 px. Nothing changes if the bar is hidden or its params have no margins.
        if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE) {
            if (inputLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) inputLayout.getLayoutParams();
                marginLayoutParams.setMargins(0, 0, 0, keyboardHeight);
                inputLayout.setLayoutParams(marginLayoutParams);
            }
        }
    }

    @Override
    public void onKeyboardHide() {
        // Resets the bottom margin to 0, under the same visibility and params checks as
        // onKeyboardShow.
        if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE) {
            if (inputLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) inputLayout.getLayoutParams();
                marginLayoutParams.setMargins(0, 0, 0, 0);
                inputLayout.setLayoutParams(marginLayoutParams);
            }
        }
    }
}

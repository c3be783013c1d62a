/*
 * Shows a dialog pinned to the top where the user enters a verification message to apply to join
 * the fans group passed in the arguments. onCreate reads the group, onCreateView inflates the
 * layout and wires the views, and onActivityCreated sizes the window, stops the host from resizing
 * for the keyboard and focuses the input with a synthetic tap. Apply checks the network, sends the
 * request through FansGroupController and dismisses the dialog; cancel only dismisses it. Both
 * buttons hide the keyboard first. onDetach restores the host's soft input mode after a delay,
 * using a separately kept reference to the activity.
 */
package com.netease.ccrecordlive.activity.ucenter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.NetworkUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.model.fans.GroupModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.fans.FansGroupController;

public class FansGroupVerifyDialogFragment extends DialogFragment implements
        View.OnClickListener {

    /**
     * Read from the inflated layout's params and used again in onActivityCreated to set the window
     * height.
     */
    private int dialogHeight;
    private GroupModel group;
    private EditText verifyInput;
    private TextView groupNameView;
    private Button applyButton;
    private Button cancelButton;
    /**
     * Kept so the delayed runnable in onDetach can still reach the activity; that runnable clears
     * it once it has run.
     */
    private Context hostActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The group must be supplied under the "data" key, because initView reads its name and
            // onClick reads its id.
            group = (GroupModel) args.get("data");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.ShareDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating against the activity's decor view, instead of container, gives the root layout
        // params so its height can be read; attachToRoot is false so the view is not added to the
        // decor.
        final View view = inflater.inflate(
                R.layout.fragment_fans_group_verify_dialog,
                (ViewGroup) getActivity().getWindow().getDecorView(), false);
        dialogHeight = view.getLayoutParams().height;
        initView(view);
        return view;
    }

    private void initView(View view) {
        hostActivity = getActivity();
        verifyInput = (EditText) view.findViewById(R.id.edit_verify_input);
        groupNameView = (TextView) view.findViewById(R.id.group_name);
        applyButton = (Button) view.findViewById(R.id.btn_verify_apply);
        cancelButton = (Button) view.findViewById(R.id.btn_verify_cancel);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        groupNameView.setText(group.groupName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the dialog window exists and dialogHeight is known; the
        // window is pinned to the top at full width.
        getDialog().getWindow().getAttributes().gravity = Gravity.TOP;
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogHeight);
        // ADJUST_NOTHING keeps the host layout from resizing while the keyboard is up; onDetach
        // switches the mode back.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        focusInput();
    }

    private void focusInput() {
        verifyInput.setFocusable(true);
        verifyInput.setFocusableInTouchMode(true);
        verifyInput.requestFocus();
        //手动模拟点击事件
        simulateTouch(verifyInput);
    }

    /**
     * The down/up pair at (0,0) is posted 100 ms later so the EditText is attached and laid out
     * before it receives it, and handles it like a real tap on the field.
     */
    private void simulateTouch(final EditText editText) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MotionEvent motionDown = MotionEvent
                        .obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, 0, 0, 0);
                editText.dispatchTouchEvent(motionDown);

                MotionEvent motionUp = MotionEvent
                        .obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP, 0, 0, 0);
                editText.dispatchTouchEvent(motionUp);
            }
        }, 100);
    }

    @Override
    public void onClick(View view) {
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/fragment/FansGroupVerifyDialogFragment", "onClick",
                "132", view);
        int id = view.getId();
        // Called before the switch, so the keyboard closes on apply, on a failed network check and
        // on cancel.
        hideKeyboard();
        switch (id) {
            case R.id.btn_verify_apply:
                // When offline, only a toast is shown and the dialog stays open so the user can
                // try again.
                if (!NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
                    UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.text_network_error), 0);
                } else {
                    // The typed text is sent as the verification message, and the success toast is
                    // shown right after the call without waiting for a reply.
                    FansGroupController.getInstance().applyJoinGroup(group.groupID, verifyInput.getEditableText().toString());
                    UITools.showToast(AppContext.getInstance(), AppResHelper.getString(R.string.text_apply_send_succeed), 0);
                    dismiss();
                }
                break;
            case R.id.btn_verify_cancel:
                dismiss();
                break;
        }
    }

    private void hideKeyboard() {
        // Without an activity there is no system service to ask, so nothing is done.
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(verifyInput.getWindowToken(), 0);
    }


    @Override
    public void onDetach() {
        // Posted 300 ms later on the activity's decor view. The runnable then sets the keyboard to
        // always hidden with ADJUST_RESIZE through hostActivity, which was saved in initView,
        // rather than calling getActivity.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((Activity) hostActivity).getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                hostActivity = null;
            }
        }, 300);
        super.onDetach();
    }
}

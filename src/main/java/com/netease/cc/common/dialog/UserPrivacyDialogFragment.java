/*
 * Privacy consent dialog that can't be left with the back key. Agreeing disables the agree button,
 * tells the listener through onDismiss and closes the dialog. Declining replaces it with a second,
 * non-cancelable alert: agreeing there takes the same agree path, and declining exits the app. The
 * listener is given the second alert through onDialogAction, and every click is logged with
 * BehaviorLog.
 */
package com.netease.cc.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.netease.cc.base.fragment.DismissFragment;
import com.netease.cc.lifecycle.DialogListener;
import com.netease.cc.cui.dialog.ActionDialog;
import com.netease.cc.cui.dialog.AlertDialog2;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.PrivacyUtil;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

/**
 * 用户隐私弹窗
 */
public class UserPrivacyDialogFragment extends DismissFragment implements View.OnClickListener {

    private TextView messageView;
    private TextView agreeButton;
    private DialogListener listener;

    /**
     * The listener is kept in a field, not in the arguments, so only this factory sets it.
     */
    public static UserPrivacyDialogFragment newInstance(DialogListener listener) {
        UserPrivacyDialogFragment fragment = new UserPrivacyDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_secret_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = view.findViewById(R.id.secret_tv);
        TextView noButton = view.findViewById(R.id.no_use_tv);
        agreeButton = view.findViewById(R.id.agree_and_go_on_tv);
        noButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        PrivacyUtil.applySecretContentLinks(messageView);

        // The key listener returns true for the back key, consuming both its press and release, so
        // the dialog never sees it; other keys pass through.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));//防止退出弹窗
    }

    /**
     * Ignores the dialog and the event; only the key code decides.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(getContext(), R.style.CCUserSerectDialogFragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Centers the window and sizes it to its content once the dialog window exists.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.gravity = Gravity.CENTER;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_use_tv:
                showNoUseAlert(v);
                break;
            case R.id.agree_and_go_on_tv:
                // Otherwise the tap does nothing, though it is still logged below.
                if (FragmentDialogUtils.isFragmentShowing((Fragment) this)) {
                    agree();
                    dismissAllowingStateLoss();
                }
                break;
            default:
                break;
        }
        // Logs every click, including ids that match no case.
        BehaviorLog.logClick("com/netease/cc/common/fragment/UserPrivacyPolicyDialogFragment", "onClick", "91", v);
    }

    private void showNoUseAlert(View view) {
        AlertDialog2 dialog = new AlertDialog2.Builder(view.getContext())
                .setTitle((CharSequence) null)
                .setMessage(AppResHelper.getString(R.string.txt_secret_message_second))
                .setDefaultPositiveColor()
                .setPositiveText(AppResHelper.getString(R.string.txt_secret_agree_and_go_second))
                .setOnPositiveClickListener((clickedDialog, action) -> onAgreeConfirmed(clickedDialog, action))
                .setNegativeText(AppResHelper.getString(R.string.txt_secret_no_agree_and_exist_second))
                .setOnNegativeClickListener((clickedDialog, action) -> onDisagreeConfirmed(clickedDialog, action))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .create();
        dialog.show();
        // The listener receives the new alert, then this fragment dismisses itself, which leaves
        // the alert as the only consent prompt.
        if (listener != null) {
            listener.onDialogAction(dialog);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Second-chance agree: disables the original agree button even though its dialog is already
     * gone, notifies the listener, then closes the alert.
     */
    private void onAgreeConfirmed(ActionDialog dialog, ActionDialog.ButtonAction action) {
        agree();
        dialog.dismiss();
    }

    /**
     * Declining twice exits the whole app through AppContext; the alert is not dismissed first.
     */
    private static void onDisagreeConfirmed(ActionDialog dialog, ActionDialog.ButtonAction action) {
        AppContext.getInstance().exitApp();
    }

    /**
     * A disabled button no longer fires clicks, so a second tap can't reach the listener again;
     * onDismiss is the consent signal in both agree paths.
     */
    private void agree() {
        agreeButton.setEnabled(false);
        if (listener != null) {
            listener.onDismiss();
        }
    }

}

/*
 * Shared base for the app's activities: on create it registers with the event bus, records itself
 * in ActivityStack under its class name and tints the status bar, and on destroy it closes open
 * dialogs before undoing those registrations. It also offers title-bar setup, a reusable progress
 * dialog and one tracked waiting dialog, and finishes itself on a LoginPromptEvent unless a
 * subclass intercepts it.
 */
package com.netease.cc.base.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.cc.base.controller.window.FragmentActivityBase;
import com.netease.cc.common.ui.ProgressDialog;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.cui.dialog.CWaitingDialog;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.ActivityStack;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.InputMethodLeakFixer;
import com.netease.cc.utils.UMengUtils;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.controller.login.event.LoginPromptEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment-Activity 基类
 */
@SuppressLint("Registered")
public class BaseFragmentActivity extends FragmentActivityBase {


    /**
     * Created lazily by showLoadingDialog and reused until dismissCommonDialog clears it.
     */
    private ProgressDialog commonDialog;
    /**
     * At most one waiting dialog is tracked; showing a new one dismisses the previous one first.
     */
    private CWaitingDialog waitingDialog;

    protected ImageView backButton;
    protected ImageView otherButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBusHelper.register(this);
        // Keyed by class name, matching the removal in onDestroy.
        ActivityStack.getInstance().putActivity(getClass().getName(), this);

        setStatusBarColor();
    }

    protected void setStatusBarColor() {
        DialogUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.main_top_bar), true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        UMengUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        UMengUtils.onPause(this);
    }


    @Override
    protected void onDestroy() {

        // Dialogs are closed before super.onDestroy so none outlive the window.
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        commonDialog = null;
        dismissWaitingDialog();

        super.onDestroy();

        EventBusHelper.unregister(this);
        ActivityStack.getInstance().removeActivity(getClass().getName());

        InputMethodLeakFixer.fixInputMethodManagerLeak(this);
    }



    /**
     * Runs on the main thread; any non-null event finishes the activity unless
     * interceptLoginPrompt returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginPromptEvent options) {
        if (options == null) return;

        if(interceptLoginPrompt()) return;

        finish();
    }

    protected boolean interceptLoginPrompt(){
        return false;
    }

    protected void onBackClicked(){}

    /**
     * onBackClicked runs before finish, so subclasses can act while the activity is still alive.
     */
    protected View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackClicked();
            finish();
            BehaviorLog.logClick("com/netease/cc/base/activity/BaseFragmentActivity", "onClick", "36", v);
        }
    };

    /**
     * Both views are optional in the layout and missing ones are skipped; backButton is reassigned
     * on each call.
     */
    protected final void setTitleBar(String titleText) {
        TextView textView = findViewById(R.id.text_toptitle);
        if (textView != null) {
            textView.setText(titleText);
        }

        backButton = findViewById(R.id.btn_topback);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
    }

    protected final void setTitleBarWithOther(String titleText, int otherResId, View.OnClickListener clickListener) {
        TextView textView = (TextView) findViewById(R.id.text_toptitle);
        if (textView != null) {
            textView.setText(titleText);
        }

        backButton = (ImageView) findViewById(R.id.btn_topback);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }

        otherButton = (ImageView) findViewById(R.id.btn_topother);
        if (otherButton != null) {
            // An otherResId of -1 leaves the button's background and visibility untouched; a null
            // listener keeps its current click handler.
            if (otherResId != -1) {
                otherButton.setBackgroundResource(otherResId);
                otherButton.setVisibility(View.VISIBLE);
            }
            if (clickListener != null) {
                otherButton.setOnClickListener(clickListener);
            }
        }
    }


    protected void showLoadingDialog(String text) {
        if (commonDialog == null) {
            commonDialog = new ProgressDialog(this);
        }

        UITools.showDialog(commonDialog, text, false);
    }


    /**
     * The reference is cleared only when the dialog was showing and the activity is not destroyed;
     * otherwise it is kept for reuse.
     */
    protected void dismissCommonDialog() {
        if (commonDialog != null && commonDialog.isShowing() && !isDestroyed()) {

            commonDialog.dismiss();
            commonDialog = null;
        }
    }



    /**
     * 显示系统默认样式的等待对话框，如需自定义，请使用 {@link CWaitingDialog}
     */
    protected final void showDefaultWaitingDialog() {
        CWaitingDialog.Builder builder = createWaitingDialogBuilder("", 0);

        showWaitingDialog(builder);
    }

    /**
     * 显示一个等待中的对话框
     *
     * @param builder
     */
    protected final void showWaitingDialog(CWaitingDialog.Builder builder) {
        dismissWaitingDialog();

        waitingDialog = builder.build();
        waitingDialog.show();
    }

    /**
     * 创建等待中的对话框Builder，以方便设置一些配置
     *
     * @return
     */
    protected final CWaitingDialog.Builder createWaitingDialogBuilder(String text, long dismissDelayMillis) {
        return new CWaitingDialog.Builder(this)
                .setMessage(text)
                .setAutoDismissDelay(dismissDelayMillis);
    }

    /**
     * 关闭等待中的对话框
     *
     * @return 若存在对话框，返回true, 否则返回false
     */
    protected boolean dismissWaitingDialog() {
        boolean res = false;

        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
            res = true;
        }

        return res;
    }


}

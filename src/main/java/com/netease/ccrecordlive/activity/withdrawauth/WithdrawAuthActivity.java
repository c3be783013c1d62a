/*
 * Runs a three-step withdrawal identity check: photo upload, then video upload, then review, each
 * shown by its own fragment in one container. The public info object holds the state. It is loaded
 * from the last saved copy, overlaid with fields passed in the launch intent, and saved again in
 * onDestroy; fragments read and write it through the activity. setStep drives the step header and
 * the fragment swap, submitAuth posts the collected data, and finish reports over EventBus whether
 * a submit succeeded.
 */
package com.netease.ccrecordlive.activity.withdrawauth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.okhttp.ApiUrls;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.cui.dialog.ActionDialog;
import com.netease.cc.cui.dialog.AlertDialog2;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.ConfigManager;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.widget.ToastUtil;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.withdrawauth.fragment.BaseWithdrawAuthFragment;
import com.netease.ccrecordlive.activity.withdrawauth.fragment.ReviewAuthFragment2;
import com.netease.ccrecordlive.activity.withdrawauth.fragment.UploadPhotoFragment;
import com.netease.ccrecordlive.activity.withdrawauth.fragment.UploadVideoFragment;
import com.netease.ccrecordlive.activity.withdrawauth.model.WithdrawAuthInfo;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.holder.BooleanHolder;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WithdrawAuthActivity extends BaseFragmentActivity {

    /**
     * The index in this list is the step number used by setStep, showFragment and
     * hasUnsavedChanges, so the order must match the three columns of the step tables.
     */
    public static final List<Class<? extends BaseWithdrawAuthFragment>> FRAGMENT_CLASSES =
            Arrays.asList(UploadPhotoFragment.class, UploadVideoFragment.class, ReviewAuthFragment2.class);

    // 步骤图标
    public static final int[][] STEP_ICONS = new int[][] {
            {R.drawable.icon_step_processing, R.drawable.icon_step_unfinished, R.drawable.icon_step_unfinished},
            {R.drawable.icon_step_finish, R.drawable.icon_step_processing, R.drawable.icon_step_unfinished},
            {R.drawable.icon_step_finish, R.drawable.icon_step_finish, R.drawable.icon_step_processing}
    };

    // 步骤文字颜色（激活/未激活）
    public static final int COLOR_ACTIVE = Color.parseColor("#2CE7A3");
    public static final int COLOR_INACTIVE = Color.parseColor("#D8D8D8");
    /**
     * In the step tables the row is the current step and the column is the header position. For
     * step 1 the icons read finish, processing, unfinished, and the left line is active while the
     * right stays inactive. Positions already passed get text color 0.
     */
    public static final int[][] TEXT_COLORS = new int[][] {
            {COLOR_ACTIVE, COLOR_INACTIVE, COLOR_INACTIVE},
            {0, COLOR_ACTIVE, COLOR_INACTIVE},
            {0, 0, COLOR_ACTIVE}
    };

    // 步骤连接线颜色
    public static final int[][] LINE_COLORS = new int[][] {
            {COLOR_INACTIVE, COLOR_INACTIVE},
            {COLOR_ACTIVE, COLOR_INACTIVE},
            {COLOR_ACTIVE, COLOR_ACTIVE}
    };

    /**
     * Shared with the step fragments, which read it to fill their views and write uploaded picture
     * URLs into it; it is never null after onCreate.
     */
    public WithdrawAuthInfo info;

    /**
     * -1 means no step is shown yet. Once it reaches 2, setStep ignores every later call, so
     * review is final for this instance.
     */
    private int currentStep = -1;
    /**
     * Set true only by a successful submit; finish reports it.
     */
    private boolean submitted = false;

    private TextView uploadImgText;
    private TextView uploadVideoText;
    private TextView reviewStateText;
    private View leftLine;
    private View rightLine;


    /**
     * 创建启动 intent.
     */
    public static Intent createIntent(Context context, WithdrawAuthInfo info) {
        Intent intent = new Intent(context, WithdrawAuthActivity.class);
        // The extra key must match the one read in onCreate; the info travels as a Serializable.
        intent.putExtra("WITHDRAW_AUTH_INFO", info);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_auth);

        // init views
        bindViews();

        EventBusHelper.register(this);

        // init data
        info = RealNameAuthUtil.getLastWithdrawAuthData();
        // With no saved data a blank info is used, so later field access never meets null.
        if (info == null) {
            info = new WithdrawAuthInfo();
        }

        setTitleBarWithOther("实名认证", R.drawable.icon_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClose();

                BehaviorLog.logClick("com/netease/ccrecordlive/activity/withdrawauth/WithdrawAuthActivity", "onClick", "153", v);
            }
        });
        // Hides the standard back button so the title bar exit is the close icon, which goes
        // through handleClose.
        backButton.setVisibility(View.INVISIBLE);

        if (getIntent() != null) {
            WithdrawAuthInfo lastInfo = (WithdrawAuthInfo) getIntent().getSerializableExtra("WITHDRAW_AUTH_INFO");
            // Intent fields override only state, ID number, name and update time; the saved
            // picture and video fields are kept.
            if (lastInfo != null) {
                info.state = lastInfo.state;
                info.idCardNum = lastInfo.idCardNum;
                info.idCardName = lastInfo.idCardName;
                info.updateTime = lastInfo.updateTime;
            }
        }

        // A state outside 0 to 2 shows no step and no fragment; for example, state 1 opens at the
        // video step with the photo step marked finished.
        if (info.state >= 0 && info.state <= 2) {
            setStep(info.state);
        }
    }

    /** 显示步骤针对的 Fragment */
    private void showFragment(int step) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Walks every step. The target fragment is created and tagged with its simple class name
        // on first use, or shown again; others already added are hidden rather than removed, so
        // they keep their state.
        for (int i = 0; i < FRAGMENT_CLASSES.size(); i++) {
            Class<? extends BaseWithdrawAuthFragment> clazz = FRAGMENT_CLASSES.get(i);
            Fragment fragment = FragmentDialogUtils.findDialog(fm, clazz);
            if (step == i) {
                if (fragment == null) {
                    // 添加对应的 fragment
                    try {
                        // newInstance needs a public no-arg constructor; if it fails, the
                        // exception is logged and nothing is added for this step.
                        fragment = clazz.newInstance();
                        transaction.add(R.id.withdraw_auth_container, fragment, clazz.getSimpleName());
                    } catch (Exception e) {
                        Logger.warn("WithdrawAuthActivity", e);
                    }
                } else {
                    // 显示对应的 fragment
                    transaction.show(fragment);
                }
            } else if (fragment != null && fragment.isAdded()) {
                // 隐藏
                transaction.hide(fragment);
            }
        }
        // Allows the commit even after state has been saved, at the cost of possibly losing this
        // change if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    private void handleClose() {
        // Only warns when the current step's fragment reports work in progress. Confirming
        // finishes the activity; the cancel button has no handler of its own.
        if (hasUnsavedChanges()) {
            new AlertDialog2.Builder(this)
                    .setMessage(AppResHelper.getString(R.string.tips_current_uploading))
                    .setPositiveText(AppResHelper.getString(R.string.btn_confirm))
                    .setPositiveClickHandler(new ActionDialog.ActionClickHandler() {
                        @Override
                        public boolean onClick(ActionDialog dialog, ActionDialog.ButtonAction action) {
                            finish();
                            return false;
                        }
                    })
                    .setNegativeText(AppResHelper.getString(R.string.btn_cancle))
                    .create()
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Posts the submit result to EventBus unless the info state is 2, so closing from the
        // review state sends nothing.
        if (info.state != 2) {
            EventBus.getDefault().post(new BooleanHolder(submitted));
        }
    }

    private boolean hasUnsavedChanges() {
        // Before any step is shown there is nothing to lose.
        if (currentStep < 0) {
            return false;
        }
        BaseWithdrawAuthFragment fragment = (BaseWithdrawAuthFragment) FragmentDialogUtils.findDialog(getSupportFragmentManager(),
                FRAGMENT_CLASSES.get(currentStep));

        return fragment != null && fragment.hasUnsavedChanges();
    }

    private void updateStepViews(int step) {
        // step indexes the rows of the three tables, so it must be 0 to 2 or the lookups throw.
        uploadImgText.setBackgroundResource(STEP_ICONS[step][0]);
        uploadVideoText.setBackgroundResource(STEP_ICONS[step][1]);
        reviewStateText.setBackgroundResource(STEP_ICONS[step][2]);

        uploadImgText.setTextColor(TEXT_COLORS[step][0]);
        uploadVideoText.setTextColor(TEXT_COLORS[step][1]);
        reviewStateText.setTextColor(TEXT_COLORS[step][2]);

        leftLine.setBackgroundColor(LINE_COLORS[step][0]);
        rightLine.setBackgroundColor(LINE_COLORS[step][1]);
    }


    /** 设置当前步骤，step: [0, 2] */
    public void setStep(int step) {
        // Repeats of the current step are skipped, and after step 2 the flow cannot move again.
        if (currentStep == step || currentStep >= 2) {
            return;
        }

        currentStep = step;
        updateStepViews(step);

        showFragment(step);
    }

    /** 提交认证信息 */
    public void submitAuth() {
        // Both callbacks dismiss this dialog before reporting the outcome.
        showDefaultWaitingDialog();

        // The cookie for the configured live data URL is sent as a header; a missing cookie
        // becomes an empty string.
        String cookie = CookieManager.getInstance().getCookie(
                ConfigManager.getInstance().getValue("setting-livedataurl"));

        WithdrawAuthRequests.buildSubmitRequest(info, StringUtils.nullToEmpty(cookie), new BaseHttpCallback() {
            @Override
            public void onResponse(Object response, int statusCode) {
                handleResponse((JSONObject) response, statusCode);
            }

            @Override
            public void onError(Exception error, int statusCode) {
                dismissWaitingDialog();
                showSubmitFailed();
            }

            public void handleResponse(JSONObject response, int statusCode) {
                dismissWaitingDialog();
                // Transport errors and non-success responses both end in the same failure toast,
                // leaving the user on the current step to retry.
                if (ApiUrls.isSuccess(response, statusCode)) {
                    showSubmitSuccess();
                } else {
                    showSubmitFailed();
                }
            }
        });
    }

    private void showSubmitSuccess() {
        // Set before the dialog, so closing without tapping confirm still reports success from
        // finish.
        submitted = true;
        // 检查更新实名认证状态
        RealNameAuthUtil.checkAndUpdateRealNameAuth();

        new AlertDialog2.Builder(this)
                .setMessageRes(R.string.tips_info_commit_success)
                .setPositiveText(R.string.btn_confirm)
                .setPositiveClickHandler(new ActionDialog.ActionClickHandler() {
                    @Override
                    public boolean onClick(ActionDialog dialog, ActionDialog.ButtonAction action) {
                        // Moves to review only after the user confirms the dialog.
                        setStep(2);
                        return false;
                    }
                })
                .create().show();
    }

    private void showSubmitFailed() {
        submitted = false;
        ToastUtil.showToastRes(AppContext.getInstance(), R.string.tips_commit_failed_please_retry,  Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving here lets a later launch resume from the info loaded in onCreate.
        RealNameAuthUtil.saveLastWithdrawAuthData(info);
    }

    private void bindViews() {
        uploadImgText = (TextView) findViewById(R.id.img_upload_img);
        leftLine = findViewById(R.id.left_line);
        uploadVideoText = (TextView) findViewById(R.id.img_upload_video);
        rightLine = findViewById(R.id.right_line);
        reviewStateText = (TextView) findViewById(R.id.img_state_review);
    }
}

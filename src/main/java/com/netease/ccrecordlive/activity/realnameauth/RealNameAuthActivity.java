/*
 * Drives a multi-step real-name verification flow inside one activity: the launch intent's
 * AUTH_STATE picks a starting step, goToStep records it in currentStep, restyles the step
 * indicator from the static tables and swaps that step's fragment into authstep_container.
 * Fragments move the flow on through the AuthStepListener callbacks setStep and goToPage. goToPage
 * gathers the photo-step data from PhotosAuthFragment, adds the video URL and submits it, and a
 * success reply shows a dialog that moves to the review step. Back presses walk back from steps 1
 * and 2, closing asks for confirmation while an upload is pending, and a logout event finishes the
 * activity.
 */
package com.netease.ccrecordlive.activity.realnameauth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.callback.ResultCallback;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.fragment.FragmentDialogUtils;
import com.netease.cc.utils.dialog.LoadingDialogFragment;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.zhimaauth.ZhimaAuthView;
import com.netease.cc.zhimaauth.fragment.AuthSignAgreementFragment;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.realnameauth.callback.AuthStepListener;
import com.netease.ccrecordlive.activity.realnameauth.fragment.PhotosAuthFragment;
import com.netease.ccrecordlive.activity.realnameauth.fragment.ReviewAuthFragment;
import com.netease.ccrecordlive.activity.realnameauth.fragment.SuccessAuthFragment;
import com.netease.ccrecordlive.activity.realnameauth.fragment.VideoAuthFragment;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.login.event.LoginEvent;
import com.netease.ccrecordlive.controller.realnameauth.RealNameApi;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.realnameauth.RealNameInfo;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.tencent.smtt.sdk.WebView;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RealNameAuthActivity extends BaseFragmentActivity implements ZhimaAuthView, AuthStepListener {
    /**
     * Indicator colors parsed once at class load; colorSelected marks reached steps and lines,
     * colorUnselected those not yet reached.
     */
    public static final int colorSelected = Color.parseColor("#2CE7A3");
    public static final int colorUnselected = Color.parseColor("#D8D8D8");

    // 支付宝认证 、拍照认证、录视频认证、审核中状态
    public static final List<Class<? extends Fragment>> stepFragmentClasses = Arrays.asList(AuthSignAgreementFragment.class, PhotosAuthFragment.class, VideoAuthFragment.class, ReviewAuthFragment.class);
    /**
     * Indicator icons indexed as [step][position], one row for each step 0 to 4 and one column for
     * each of the four labels; row 3 shows the review position in progress, row 4 shows every
     * position finished.
     */
    public static final int[][] stepIconRes = new int[][]{
            {R.drawable.icon_step_processing, R.drawable.icon_step_unfinished, R.drawable.icon_step_unfinished, R.drawable.icon_step_unfinished},
            {R.drawable.icon_step_finish, R.drawable.icon_step_processing, R.drawable.icon_step_unfinished, R.drawable.icon_step_unfinished},
            {R.drawable.icon_step_finish, R.drawable.icon_step_finish, R.drawable.icon_step_processing, R.drawable.icon_step_unfinished},
            {R.drawable.icon_step_finish, R.drawable.icon_step_finish, R.drawable.icon_step_finish, R.drawable.icon_step_processing},
            {R.drawable.icon_step_finish, R.drawable.icon_step_finish, R.drawable.icon_step_finish, R.drawable.icon_step_finish}
    };

    /**
     * Label text colors in the same [step][position] layout; 0 is a fully transparent color int,
     * so labels of finished positions draw no visible text over their finished icon.
     */
    public static final int[][] stepTextColors = new int[][]{
            {colorSelected, colorUnselected, colorUnselected, colorUnselected},
            {0, colorSelected, colorUnselected, colorUnselected},
            {0, 0, colorSelected, colorUnselected},
            {0, 0, 0, colorSelected},
            {0, 0, 0, 0}
    };

    /**
     * Colors for the three connector lines (left, center, right) per step; from step 2 onward
     * every line is selected.
     */
    public static final int[][] stepLineColors = new int[][]{
            {colorSelected, colorUnselected, colorUnselected},
            {colorSelected, colorSelected, colorUnselected},
            {colorSelected, colorSelected, colorSelected},
            {colorSelected, colorSelected, colorSelected},
            {colorSelected, colorSelected, colorSelected},
    };

    /**
     * -1 matches no valid step, so the first goToStep call from applyInitialState always applies.
     */
    private int currentStep = -1;
    /**
     * Builds a launch intent carrying the state that applyInitialState reads back; start does the
     * same and launches it, doing nothing for a null context.
     */
    public static Intent createIntent(Context context, int state) {
        Intent intent = new Intent(context, RealNameAuthActivity.class);
        intent.putExtra("AUTH_STATE", state);
        return intent;
    }

    public static void start(Context context, int state) {
        if (context != null) {
            Intent intent = new Intent(context, RealNameAuthActivity.class);
            intent.putExtra("AUTH_STATE", state);
            context.startActivity(intent);
        }
    }

    /**
     * Step indicator views, filled in by ButterKnife.bind in onCreate and read only by
     * updateStepViews.
     */
    @BindView(R.id.img_sign_agreement)
    TextView mImgSignAgreement;
    @BindView(R.id.center_line)
    View mCenterLine;
    @BindView(R.id.layout_auth_step)
    View mAuthStepLayout;
    @BindView(R.id.img_upload_video)
    TextView mImgUploadVideo;
    @BindView(R.id.img_upload_img)
    TextView mImgUploadImg;
    @BindView(R.id.img_state_review)
    TextView mImgStateReview;
    @BindView(R.id.left_line)
    View mLeftLine;
    @BindView(R.id.right_line)
    View mRightLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realnameauth);
        EventBusHelper.register(this);
        // Binding must happen before applyInitialState, because goToStep restyles the bound views
        // immediately.
        ButterKnife.bind(this);

        applyInitialState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Any logout closes the flow; the subscription lasts from onCreate to onDestroy.
        if (event != null && event.type == LoginEvent.Type.LOGOUT) {
            finish();
        }
    }

    private void applyInitialState() {
        if (getIntent() != null) {
            // A missing extra counts as state 0, which falls to the agreement-based branch of
            // stepForAuthState.
            int state = getIntent().getIntExtra("AUTH_STATE", 0);
            int step = stepForAuthState(state);

            goToStep(step);
        }
    }

    /**
     * Maps the launch state to a step: 2 gives the success step 4, 1 gives the review step 3, and
     * any other value gives step 1 when the agreement is signed, or step 0 when it is unsigned or
     * when isUpgradeForSignAgreement also reports true. For example, state 0 with a signed
     * agreement and no upgrade gives step 1.
     */
    private int stepForAuthState(int authState) {
        int step = 0;
        if (authState == 2) {
            step = 4;
        } else if (authState == 1) {
            step = 3;
        } else {
            if (RealNameAuthUtil.isSignedSignAgreement()) {
                step = 1;
                if (RealNameAuthUtil.isSignedSignAgreement() && RealNameAuthUtil.isUpgradeForSignAgreement()) {
                    step = 0;
                }
            }
        }

        return step;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
        // Clears a loading dialog still open from a submission whose reply has not arrived.
        dismissLoadingDialog();
    }

    @OnClick({R.id.btn_close})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                confirmClose();
                break;

            default:
                break;
        }
        // Records the click after it has been handled, for every button routed here.
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/realnameauth/RealNameAuthActivity", "onClick", "180", v);
    }

    /**
     * With a photo or video upload pending, finishing waits for a positive answer in the
     * confirmation dialog; a negative answer keeps the activity open.
     */
    private void confirmClose() {
        if (hasPendingUpload()) {
            DialogHelper.showDialogByResId(this, R.string.tips_current_uploading, new ResultCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        finish();
                    }
                }
            }).setDefaultButtons().show();
        } else {
            finish();
        }

    }

    /**
     * Checks the photo fragment first, then the video fragment; a fragment not yet created counts
     * as nothing pending.
     */
    public boolean hasPendingUpload() {
        PhotosAuthFragment photosAuthFragment = FragmentDialogUtils.findDialog(getSupportFragmentManager(), PhotosAuthFragment.class);
        if (photosAuthFragment != null && photosAuthFragment.hasPendingPhoto()) {
            return true;
        }

        VideoAuthFragment videoAuthFragment = FragmentDialogUtils.findDialog(getSupportFragmentManager(), VideoAuthFragment.class);
        return videoAuthFragment != null && videoAuthFragment.isUploading();
    }

    @Override
    public void onBackPressed() {
        // Only steps 1 and 2 step back (2 to 1, 1 to 0); step 0, the review and success steps, and
        // the initial -1 fall through to the default back handling, which leaves the activity.
        if (currentStep > 0 &&
                currentStep != 3 &&
                currentStep != 4) {
            goToStep(currentStep - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void goToStep(int step) {
        // Repeating the current step does nothing, so fragments are not re-shown; step must be 0
        // to 4 because updateStepViews indexes the tables with it.
        if (currentStep != step) {
            currentStep = step;
            updateStepViews(step);
            switchFragment(step);

            Log.info("TAG_REAL_NAME_AUTH", "switchState step:" + step, true);
        }
    }

    /**
     * Final submission: the given video URL is merged into the info collected from the photo step
     * and sent to the server; nothing is sent if the photo fragment is absent or returns null
     * info.
     */
    @Override
    public void goToPage(String url) {
        PhotosAuthFragment photosAuthFragment = FragmentDialogUtils.findDialog(getSupportFragmentManager(), PhotosAuthFragment.class);
        if (photosAuthFragment == null) {
            return;
        }

        RealNameInfo realNameInfo = photosAuthFragment.collectAuthInfo();
        if (realNameInfo == null) {
            return;
        }

        realNameInfo.video = url;

        Log.info("TAG_REAL_NAME_AUTH", "commit RealNameInfo and UserUid:" + realNameInfo.toString() + " uid:" + StringUtils.safeString(UInfoController.getInstance().uid), true);
        // The reply goes to handleCommitResult; a timeout only clears the loading dialog and shows
        // a retry toast, leaving the step unchanged.
        RealNameApi.getInstance().updateRealNameInfo(realNameInfo, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short type, short sub, JsonData data) {
                handleCommitResult(data);
            }

            @Override
            public void onTimeout(String tag, short reqType, short resType) {
                Log.e("TAG_REAL_NAME_AUTH", "updateRealNameInfo timeout", true);
                dismissLoadingDialog();
                UITools.showToastByResId(AppContext.getInstance(), R.string.tips_commit_failed_please_retry, 0);
            }
        });
        // The loading dialog is kept in a field so the reply, timeout and onDestroy paths can
        // dismiss it.
        loadingDialog = LoadingDialogFragment.showLoadingDialog(getSupportFragmentManager());
    }

    /**
     * Success needs both result 0 and data.status 1, e.g. {"result":0,"data":{"status":1}}; a
     * missing field reads as -1, so {"result":0} or a null reply falls through to the retry toast.
     */
    private void handleCommitResult(JsonData data) {
        dismissLoadingDialog();

        if (data != null) {
            Log.info("TAG_REAL_NAME_AUTH","onRecvUpdateRealNameResult jsonData:" + data.toString(), true);
        }
        if (data != null && data.mJsonData != null) {
            int ret = data.mJsonData.optInt("result", -1);
            if (ret == 0) {
                JSONObject jsonObj = data.mJsonData.optJSONObject("data");
                if (null != jsonObj) {
                    int status = jsonObj.optInt("status", -1);
                    if (status == 1) {
                        onCommitSuccess();
                        return;
                    }
                }
            }
            //提交失败
        }
        UITools.showToastByResId(AppContext.getInstance(), R.string.tips_commit_failed_please_retry, 0);
    }

    private LoadingDialogFragment loadingDialog;
    /**
     * dismissAllowingStateLoss lets this run after the activity has saved its state, as from
     * onDestroy or a late network reply.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Requests a fresh server-side auth check and clears the saved video auth values, then shows a
     * dialog without a negative button whose result moves the flow to the review step 3.
     */
    private void onCommitSuccess() {
        Log.info("TAG_REAL_NAME_AUTH", "onCommitSuccess", true);
        RealNameApi.getInstance().checkRealNameInfo();
        UserSettings.saveVideoAuth("", "");

        DialogHelper.showDialogByResId(this, R.string.tips_info_commit_success, new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                goToStep(3);
            }
        }).setDefaultButtons().clearNegativeButton().show();
    }

    /**
     * Makes the indicator visible and styles the four labels and three lines from row step of each
     * table; for step 1 the first label shows finished, the second in progress, and the left and
     * center lines turn selected.
     */
    private void updateStepViews(int step) {
        mAuthStepLayout.setVisibility(View.VISIBLE);
        mImgSignAgreement.setBackgroundResource(stepIconRes[step][0]);
        mImgUploadImg.setBackgroundResource(stepIconRes[step][1]);
        mImgUploadVideo.setBackgroundResource(stepIconRes[step][2]);
        mImgStateReview.setBackgroundResource(stepIconRes[step][3]);

        mImgSignAgreement.setTextColor(stepTextColors[step][0]);
        mImgUploadImg.setTextColor(stepTextColors[step][1]);
        mImgUploadVideo.setTextColor(stepTextColors[step][2]);
        mImgStateReview.setTextColor(stepTextColors[step][3]);

        mLeftLine.setBackgroundColor(stepLineColors[step][0]);
        mCenterLine.setBackgroundColor(stepLineColors[step][1]);
        mRightLine.setBackgroundColor(stepLineColors[step][2]);
    }

    /**
     * Builds one transaction that shows the target fragment and hides the others, committed
     * allowing state loss so it also runs after state has been saved; step 3 and any unlisted
     * value land on the review fragment.
     */
    private void switchFragment(int step) {
        FragmentManager childFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        switch (step) {
            case 0:
                showFragment(childFragmentManager, ft, AuthSignAgreementFragment.class);
                break;
            case 1:
                showFragment(childFragmentManager, ft, PhotosAuthFragment.class);
                break;
            case 2:
                showFragment(childFragmentManager, ft, VideoAuthFragment.class);
                break;
            case 4:
                showFragment(childFragmentManager, ft, SuccessAuthFragment.class);
                break;
            default:
                showFragment(childFragmentManager, ft, ReviewAuthFragment.class);
                break;
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Adds the fragment tagged with its simple class name on first use, otherwise shows the
     * existing instance, then hides the rest in the same transaction.
     */
    private <T extends Fragment> void showFragment(FragmentManager childFragmentManager, FragmentTransaction ft, Class<T> fragmentClz) {
        Fragment fragment = FragmentDialogUtils.findDialog(childFragmentManager, fragmentClz);
        if (fragment == null) {
            ft.add(R.id.authstep_container, createFragment(fragmentClz), fragmentClz.getSimpleName());
        } else {
            ft.show(fragment);
        }

        hideOtherFragments(childFragmentManager, ft, fragmentClz);
    }

    private <T extends Fragment> void hideOtherFragments(FragmentManager childFragmentManager, FragmentTransaction ft, Class<T> fragmentClz) {
        // Walks stepFragmentClasses and hides each added instance whose class differs from the
        // target's.
        for (int i = 0; i < stepFragmentClasses.size(); ++i) {
            if (fragmentClz != stepFragmentClasses.get(i)) {
                Fragment others = FragmentDialogUtils.findDialog(childFragmentManager, stepFragmentClasses.get(i));
                if (others != null && others.isAdded()) {
                    ft.hide(others);
                }
            }
        }
    }

    /**
     * Reuses an instance already held by the fragment manager, otherwise constructs the matching
     * class; a class outside these five yields null.
     */
    private <T extends Fragment> Fragment createFragment(Class<T> fragmentClz) {
        Fragment f = FragmentDialogUtils.findDialog(getSupportFragmentManager(), fragmentClz);
        if (f == null) {
            if (fragmentClz == AuthSignAgreementFragment.class) {
                f = new AuthSignAgreementFragment();
            } else if (fragmentClz == PhotosAuthFragment.class) {
                f = new PhotosAuthFragment();
            } else if (fragmentClz == VideoAuthFragment.class) {
                f = new VideoAuthFragment();
            } else if (fragmentClz == ReviewAuthFragment.class) {
                f = new ReviewAuthFragment();
            } else if (fragmentClz == SuccessAuthFragment.class) {
                f = new SuccessAuthFragment();
            }
        }

        return f;
    }

    /**
     * These view callbacks take no action in this activity, and isWebAuth reports false.
     */
    @Override
    public void startAuth() {

    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void updateAuthInfo(String authCode, String sign) {

    }

    @Override
    public void startRealNameAuth() {

    }

    @Override
    public boolean isWebAuth() {
        return false;
    }

    /**
     * Removes all margins from a WebView so it fills its container; other views, and views without
     * layout params, are left as they are.
     */
    @Override
    public void optimizeView(View view) {
        if (view instanceof WebView) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (params != null) {
                params.setMargins(0, 0, 0, 0);
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Moves one step on from currentStep without reading the argument: 0 goes to 1, 2 goes to 3,
     * and at 3 or 4 nothing changes.
     */
    @Override
    public void setStep(int step) {
        if (currentStep < 3) {
            goToStep(currentStep + 1);
        }
    }
}

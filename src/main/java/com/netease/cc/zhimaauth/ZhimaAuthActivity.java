/*
 * Runs the Zhima identity check: picks a starting step, takes a name and ID number through
 * updateAuthInfo, asks the server for verify info, saves the biz number and hands the returned URL
 * to the alipays scheme, then on a new intent checks the saved biz number with the server. The
 * step comes first from the saved token and agreement flags and is corrected when the mobile
 * broadcast arrives. A passed check runs the callback parked in PendingCallbacks, saves status 2
 * and finishes; a result flagging too many failures makes the next startAuth show a dialog that
 * can open RealNameAuthActivity.
 */
package com.netease.cc.zhimaauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.cc.common.callback.ResultCallback;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.rx.BaseRxFragmentActivity;
import com.netease.cc.rx.JsonResultMapper;
import com.netease.cc.rx.RxTransformers;
import com.netease.cc.rx.SimpleSubscriber;
import com.netease.cc.rx.tcp.ResultErrorException;
import com.netease.cc.rx.tcp.TcpObservables;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.stats.JsonBuilder;
import com.netease.cc.stats.PairKey;
import com.netease.cc.utils.BroadcastUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.dialog.NiftyDialogBuilder;
import com.netease.cc.zhimaauth.fragment.AuthFillInfoFragment;
import com.netease.cc.zhimaauth.model.ZhimaAuthResult;
import com.netease.cc.zhimaauth.model.ZhimaVerifyInfo;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.realnameauth.RealNameAuthActivity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.realnameauth.RealNameApi;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class ZhimaAuthActivity extends BaseRxFragmentActivity implements ZhimaAuthView {

    /**
     * Set up in onCreate with the initial step; every later step change goes through switchState.
     */
    private SwitchStateHelper stateHelper = new SwitchStateHelper();

    private BroadcastReceiver finishReceiver;
    /**
     * Copied from each check result in handleAuthResult. While it is true, startAuth shows the
     * dialog instead of sending a verify request.
     */
    private boolean failedTooMuch = false;


    /**
     * The name and identityNumber fields are filled by updateAuthInfo and start out null.
     * startAuth validates both before sending them.
     */
    private String authName;

    private String identityNumber;

    private static boolean sDebugEnabled = true;



    /**
     * Read from the WEB_AUTH extra. When set, an already verified account finishes at once, and
     * the too-many-failures dialog loses its negative button.
     */
    private boolean webAuth = false;

    /**
     * The intent carries no extras, so WEB_AUTH reads false for screens started this way.
     */
    public static Intent createIntent(Activity activity) {
        return new Intent(activity, ZhimaAuthActivity.class);
    }

    /**
     * Kept so that finish can cancel the install prompt, the only dialog stored here.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Log.info("TAG_DEBUG_ZHI_MA", "onCreate getAction = " + intent.getAction(), true);
            Log.info("TAG_DEBUG_ZHI_MA", "onCreate getDataString = " + intent.getDataString(), true);
            Log.info("TAG_DEBUG_ZHI_MA", "onCreate getData = " + intent.getData(), true);
            Log.info("TAG_DEBUG_ZHI_MA", "onCreate getType = " + intent.getType(), true);
            Log.info("TAG_DEBUG_ZHI_MA", "onCreate intent.getStringExtra(KEY_RESULT) = " + intent.getStringExtra("RESULT"), true);
        }
        setContentView(R.layout.activity_zhima_auth);
        ButterKnife.bind(this);
        webAuth = getIntent().getBooleanExtra("WEB_AUTH", false);
        // Checked before any setup, so an already verified account never reaches the step views or
        // the mobile request.
        if (webAuth && RealNameAuthUtil.isRealNameAuthed()) {
            UITools.showToast(AppContext.getInstance(),"该帐号已实名认证", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // The mobile reply later replaces the initial step through updateVerifyStep.
        requestMobile();
        stateHelper.setup(this, resolveInitialStep());
        // A logout broadcast finishes this screen, which also drops the parked callback.
        finishReceiver = BroadcastUtils.registerLogoutReceiver(this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void requestMobile() {
        // Listens for the (3, 40) TCP broadcast, maps it to its JSON result and ties the
        // subscription to the activity. An error counts as no bound mobile, which gives step 0.
        addSubscription(TcpObservables.observeBroadcast((short) 3, (short) 40)
                .flatMap(JsonResultMapper.jsonResultTransform())
                .compose(RxTransformers.<JSONObject>defaultTransformer())
                .subscribe(new SimpleSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        handleMobileResponse(jsonObject);
                    }

                    @Override
                    public void onError(Throwable e) {
                        updateVerifyStep(false);
                    }

                    public void handleMobileResponse(JSONObject jsonObject) {
                        String mobile = jsonObject.optString("mobile");
                        Log.info("TAG_DEBUG_ZHI_MA", "updateByPhoneState mobile-->" + mobile, true);
                        // A missing mobile key also counts as unbound.
                        updateVerifyStep(StringUtils.isNotEmpty(mobile));
                    }
                }));
    }

    @Override
    public void optimizeView(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any loading dialog whenever the screen comes back to the front, for example
        // after the external verify page.
        hideLoading();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregisterReceiver(this, finishReceiver);
    }

    /**
     * Without a bound mobile the step is 0. With one, the step is 2 only when the agreement is
     * signed and no upgraded one is pending, otherwise 1.
     */
    private void updateVerifyStep(boolean bindMobile) {
        // Dismissed first, since both the success path and the error path of the mobile request
        // end here.
        hideLoading();
        if (bindMobile) {
            if (RealNameAuthUtil.isSignedSignAgreement() && !RealNameAuthUtil.isUpgradeForSignAgreement()) {
                stateHelper.switchState(2);
            } else {
                stateHelper.switchState(1);
            }
        } else {
            stateHelper.switchState(0);
        }
    }

    /**
     * Mirrors updateVerifyStep, with a saved user token standing in for a bound mobile. An empty
     * token gives 0; unsigned, or signed with an upgrade pending, gives 1; otherwise 2. Example:
     * token set, signed, upgrade false gives 2.
     */
    private int resolveInitialStep() {
        if (StringUtils.isEmpty(UserSettings.getUserToken())) {
            return 0;
        } else if (!RealNameAuthUtil.isSignedSignAgreement()) {
            return 1;
        } else if (RealNameAuthUtil.isSignedSignAgreement() && RealNameAuthUtil.isUpgradeForSignAgreement()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Log.info("TAG_DEBUG_ZHI_MA", "onNewIntent getAction = " + intent.getAction(), true);
            Log.info("TAG_DEBUG_ZHI_MA", "onNewIntent getDataString = " + intent.getDataString(), true);
            Log.info("TAG_DEBUG_ZHI_MA", "onNewIntent getData = " + intent.getData(), true);
            Log.info("TAG_DEBUG_ZHI_MA", "onNewIntent getType = " + intent.getType(), true);
            Log.info("TAG_DEBUG_ZHI_MA", "onNewIntent intent.getStringExtra(KEY_RESULT) = " + intent.getStringExtra("RESULT"), true);
            // A new intent triggers the result check, but loadAuthResult reads the saved biz
            // number rather than this data string.
            loadAuthResult(intent.getDataString());
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK closes this screen, whatever the request code.
        if (resultCode == RESULT_OK) {
            finish();
       }
    }

    private void loadAuthResult(String cloudResult) {
        // The biz number was saved by handleVerifyInfo. Without it no server check runs; only a
        // failure toast and the clk_mob_12_36 event follow.
        String zhimaCertifyResult =  UserSettings.getZhiMaBizno();
        if (StringUtils.isNullOrEmpty(zhimaCertifyResult)) {
            Log.info("TAG_DEBUG_ZHI_MA", "updateByResult ZhimaAuthResult = null", true);
             UITools.showToast(AppContext.getInstance(),"芝麻认证失败", Toast.LENGTH_SHORT);
            ClickEventReporter.buildAndPostLog("clk_mob_12_36", "-2", PairKey.join("G10321", "155182"));
        } else {
            Log.info("TAG_DEBUG_ZHI_MA", "updateByResult ZhimaAuthResult = " + zhimaCertifyResult, true);
            checkAuthResult(zhimaCertifyResult);
        }
    }

    private void checkAuthResult(String cloudResult) {
        Log.info("TAG_DEBUG_ZHI_MA", "checkAuthResult UserUid:" + UInfoController.getCurrentUidAsInt(), true);
        // Sends the current uid with the biz number. An error only dismisses loading, so the step
        // and the failure flag stay as they were.
        addSubscription(RealNameApi.zhimaAuth(UInfoController.getCurrentUidAsInt(), cloudResult).subscribe(new SimpleSubscriber<ZhimaAuthResult>() {
            @Override
            public void onNext(ZhimaAuthResult zhimaCertifyResult) {
                handleResult(zhimaCertifyResult);
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
            }

            public void handleResult(ZhimaAuthResult zhimaCertifyResult) {

                handleAuthResult(zhimaCertifyResult);

            }
        }));
    }

    private void handleAuthResult(ZhimaAuthResult zhimaCertifyResult) {
        Log.info("TAG_DEBUG_ZHI_MA", "zhimaCertifyResult and UsrUid:" + zhimaCertifyResult + "  " + UInfoController.getCurrentUidAsInt(), true);
        // Overwritten on every result, so a later result without the flag clears it.
        failedTooMuch = zhimaCertifyResult.failedTooMuch;
        if (zhimaCertifyResult.passed) {
            // Must come before finish, because finish clears the parked callback.
            PendingCallbacks.runPending();
            Toast.makeText(AppContext.getInstance(), "认证成功", Toast.LENGTH_SHORT).show();
            finish();
            //实名认证成功
            RealNameAuthUtil.saveAuthStatus(UInfoController.getCurrentUidAsInt(), 2);
            RealNameAuthUtil.checkAndUpdateRealNameAuth();
            ClickEventReporter.buildAndPostLog("clk_mob_12_35", "-2", PairKey.join("G10321", "155182"));
        } else {
            ClickEventReporter.buildAndPostLog("clk_mob_12_36", "-2", PairKey.join("G10321", "155182"));
        }
    }

    private boolean isFailedTooMuch() {
        return failedTooMuch;
    }

    private void showFailedTooMuchDialog() {

        // A false result opens the manual RealNameAuthActivity, except in web auth, where the
        // negative button is also removed.
        NiftyDialogBuilder builder = DialogHelper.showDialogWithCallback(this, "人脸识别次数已经用光了\n试试上传身份证审核吧", new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result && !webAuth) {
                    startRealNameAuth();
                }
            }
        });

        builder.setButtonTexts(R.string.text_cancel, R.string.text_ok).useDefaultNegativeColor();
        if (webAuth) {
            builder.clearNegativeButton();
        }
        builder.show();
    }

    @OnClick(R.id.btn_top_back)
    public void onClick() {
        finish();
    }

    @Override
    public void setStep(int step) {
        stateHelper.switchState(step);
    }

    @Override
    public void updateAuthInfo(String authName, String identity) {
        this.authName = authName;
        this.identityNumber = identity;
        Log.info("TAG_DEBUG_ZHI_MA", "updateAuthInfo name:" + authName + " identity:" + identity, true);
    }

    @Override
    public void startAuth() {
        // Checked first, so no verify request is sent once the last result reported too many
        // failures.
        if (isFailedTooMuch()) {
            Log.info("TAG_DEBUG_ZHI_MA", "canShowFailedTooMuchDialog", true);
            showFailedTooMuchDialog();
            ClickEventReporter.buildAndPostLog("clk_mob_12_38", "-2", PairKey.join("G10321", "155182"));
            return;
        }
        // An invalid name or ID does nothing here: no request, no loading dialog and no message.
        if (AuthFillInfoFragment.isIdentityValid(identityNumber) && AuthFillInfoFragment.isNameValid(authName)) {
            Log.info("RealNameInfo", "toStep(SwitchStateHelper.STEP_CHECK_IDENTITY) UserUid:" + UserSettings.getLoginUid(), true);
            addSubscription(RealNameApi.zhimaVerify(UInfoController.getCurrentUidAsInt(), authName, identityNumber).subscribe(new SimpleSubscriber<ZhimaVerifyInfo>() {
                @Override
                public void onNext(ZhimaVerifyInfo zhimaVerifyInfo) {
                    handleVerifyInfo(zhimaVerifyInfo);
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    Log.error("TAG_DEBUG_ZHI_MA", "auth failed", e, true);
                    String failReason;
                    // ResultErrorException carries the server's reason. Any other error is shown
                    // as a timeout message, which also becomes the content field of the
                    // clk_mob_12_33 event.
                    if (e instanceof ResultErrorException) {
                         failReason = ((ResultErrorException) e).reason;
                    } else {
                        failReason = "认证超时";
                    }
                    DialogHelper.showAlertDialog((Context) ZhimaAuthActivity.this, failReason);
                    ClickEventReporter.buildAndPostLog("clk_mob_12_33", JsonBuilder.buildJson("content", failReason), PairKey.join("G10321", "155182"));
                }

                public void handleVerifyInfo(ZhimaVerifyInfo zhimaVerifyInfo) {
                    // Saved before the external page opens, because loadAuthResult reads it back
                    // when the screen returns. Step 3 is shown in the meantime.
                    UserSettings.saveZhiMaBizno(zhimaVerifyInfo.biz_no);
                    // 保存zhimaBizno
                    setStep(3);
                    Log.info("TAG_DEBUG_ZHI_MA", "zhimaVerifyInfo:" + zhimaVerifyInfo.toString(), true);
                    openZhimaAuth(zhimaVerifyInfo.appid, zhimaVerifyInfo.url);

                }
            }));
            // Loading stays up until an error, the install prompt's negative button or onResume
            // dismisses it.
            showLoading();

        }


    }

    @Override
    public boolean isWebAuth() {
        return webAuth;
    }

    @Override
    public void startRealNameAuth() {
        // Started for a result, so a RESULT_OK from the manual screen also closes this one.
        startActivityForResult(RealNameAuthActivity.createIntent(this, RealNameAuthUtil.getAuthStatus()),
                10);
    }

    @Override
    public void showLoading() {
        showLoadingDialog("");
    }

    @Override
    public void hideLoading() {
        dismissCommonDialog();
    }

    private void openZhimaAuth(String appId, String url) {
        if (isAlipayInstalled()) {
                ClickEventReporter.buildAndPostLog("clk_mob_12_34", "-2", PairKey.join("G10321", "155182"));
                // The app id and the URL-encoded verify url form the query of an alipays startapp
                // link. The one-argument encode uses the platform default charset.
                Uri uri = Uri.parse(String.format("alipays://platformapi/startapp?appId=%s&url=%s",
                        appId, URLEncoder.encode(url)));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
        } else {
            // With no handler for the scheme, asks whether to install. Yes opens a download page
            // through a VIEW intent; no dismisses the loading dialog and the prompt.
            alertDialog = new AlertDialog.Builder(ZhimaAuthActivity.this).setMessage("是否下载并安装支付宝完成认证?").setPositiveButton("好的", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://m.alipay.com"));
                    startActivity(intent);
                }
            }).setNegativeButton("算了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    hideLoading();
                    dialog.dismiss();
                }
            }).show();

        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every way this screen closes, including the logout receiver and the back button, drops
        // the parked callback here.
        PendingCallbacks.clearPending();
        if (alertDialog != null) {
            // Cancels the install prompt so it does not outlive the activity.
            alertDialog.cancel();
        }
    }

    private boolean isAlipayInstalled() {
        final PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("alipays://");
        intent.setData(uri);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        // Resolves a VIEW intent for the bare alipays scheme, and one or more matching activities
        // count as installed.
        return list != null && list.size() > 0;
    }

}

/*
 * Holds the process-wide login state and turns the results reported by LoginTcpHelper into
 * app-level state and events. LoginTcpHelper sends the requests and calls back into this class
 * through LoginCallback. Every outcome passes through notifyLoginResult, which updates the
 * logged-in flag, mirrors it into UserSettings and posts a LoginEvent. A TCP login counts as
 * LOGIN_SUCCESS only after UInfoController finishes loading user info. init() registers the server
 * push receiver and starts auto-login from the saved state.
 */
package com.netease.ccrecordlive.controller.login;

import com.netease.cc.common.log.Log;
import com.netease.cc.crash.AppDump;
import com.netease.cc.stats.ClickEventReporter;
import com.netease.cc.tcp.TcpClient;
import com.netease.cc.utils.ReportUtils;
import com.netease.cc.utils.jwt.JwtTokenManager;
import com.netease.cc.zhimaauth.RealNameStatusRequest;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.login.KickedOutActivity;
import com.netease.ccrecordlive.activity.login.credential.CredentialStore;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.SingleCaseRegistry;
import com.netease.ccrecordlive.controller.login.callback.LoginCallback;
import com.netease.ccrecordlive.controller.login.event.LoginEvent;
import com.netease.ccrecordlive.controller.login.event.LoginPromptEvent;
import com.netease.ccrecordlive.controller.publicaccount.PublicAccountController;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.realnameauth.RealNameInfo;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginManager implements LoginCallback {

    /**
     * Written only by notifyLoginResult: true after LOGIN_SUCCESS, false after any failure or
     * logout event; volatile so readers on any thread see the latest write.
     */
    private volatile boolean loggedIn = false;
    private static volatile LoginManager instance;

    private LoginTcpHelper requester = new LoginTcpHelper();

    /**
     * Registers this instance as the helper's callback so TCP login, timeout and kick-out results
     * reach the callback methods below.
     */
    private LoginManager() {
        requester.setLoginCallback(this);
    }

    /**
     * Double-checked locking; the volatile instance field keeps another thread from seeing a
     * half-built object.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any type other than LOGIN_SUCCESS clears the logged-in flag, then the event is posted, and
     * for LOGOUT the result code picks a follow-up. Example: logout() passes -204597, so a
     * LoginPromptEvent is posted; a kick with server code 1542 arrives as -204596 and opens
     * KickedOutActivity unless the current activity is a LivingRoomActivity.
     */
    private void notifyLoginResult(LoginEvent.Type type, int result) {
        setLoggedIn(type == LoginEvent.Type.LOGIN_SUCCESS);

        LoginEvent.post(type, result);

        if (type == LoginEvent.Type.LOGOUT) {
            switch (result) {
                case -204597:
                    EventBus.getDefault().post(new LoginPromptEvent());
                    break;
                case -204596:
                    if (!(AppContext.getInstance().currentActivity instanceof LivingRoomActivity)) {
                        KickedOutActivity.launch(AppContext.getInstance().currentActivity);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True once startup found a saved login state and began auto-login; nothing in the helper sets
     * it back to false.
     */
    public boolean isAutoLoggingIn() {
        return requester.isAutoLoginStarted();
    }

    /**
     * Call once at startup: the receiver must be registered for server kick-out pushes to be
     * handled, then a saved login state triggers auto-login.
     */
    public void init() {
        requester.registerResponseReceiver();
        requester.startUpAutoLogin();
    }

    public void loginUniversal() {
        requester.universalLogin();
    }

    /**
     * Does nothing when not logged in. Local state is cleared before the logout request is sent,
     * and the LOGOUT event with -204597 sets the flag false and posts a LoginPromptEvent.
     */
    public void logout() {
        if (getInstance().isLoggedIn()) {
            clearLoginState();

            //请求登出
            requester.requestLogout();

            RealNameAuthUtil.saveLastInputAuthData((RealNameInfo) null); //清除鉴权数据
            notifyLoginResult(LoginEvent.Type.LOGOUT, -204597);
        }
    }

    /**
     * Collects all registered single-case controllers and drops the cached channel history, so the
     * next account does not start with the previous user's data.
     */
    private void clearLoginState() {
        SingleCaseRegistry.gcAll();
        ChooseSessionHolder.getInstance().channelHistory = null;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * The persisted value is what LoginTcpHelper reads to choose auto-login at startup and on
     * retry.
     */
    private void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        UserSettings.setLoginState(loggedIn);
    }

    //---------------------------------------------------------------------------------
    //------------------------------------回调-----------------------------------------
    //---------------------------------------------------------------------------------

    @Override
    public void onLoginResult(JSONObject jsonObject) {
        // Persists the account used for this login so a later startup or retry can auto-login with
        // it, and clears any JWT cached for the previous session.
        UserSettings.saveLoginCredentials(
                AppContext.getInstance().accountName,
                AppContext.getInstance().accountToken,
                AppContext.getInstance().accountType);
        CredentialStore.saveCredentials();
        JwtTokenManager.clearJwt();
        String uid = jsonObject.optString("uid");
        String eid = jsonObject.optString("eid");
        // The reply's numeric keys "2" and "4" are read as ccid and urs; a missing key gives an
        // empty string from optString.
        String ccid = jsonObject.optString("2");
        String urs = jsonObject.optString("4");
        UInfoController.getInstance().saveCredentials(uid, eid, ccid, urs);
        // The logged-in flag becomes true only when user info loads; if that fails, LOGIN_FAILURE
        // is posted with -1 even though the TCP login reply reported success.
        UInfoController.getInstance().start(new UserInfoCallback() {
            @Override
            public void onSuccess() {
                PublicAccountController.getInstance().reload();
                LoginManager.this.notifyLoginResult(LoginEvent.Type.LOGIN_SUCCESS, 0);
                AppDump.setLoginInfo(AppContext.getInstance());
                ClickEventReporter.reportInfo("clk_mob_12_1", null);

                //登录成功后，获取实名验证状态
                new RealNameStatusRequest().fetchRealNameState();
            }

            @Override
            public void onFailure() {
                LoginManager.this.notifyLoginResult(LoginEvent.Type.LOGIN_FAILURE, -1);
            }
        });

        //打点
        ReportUtils.reportLoginOk(AppContext.getInstance(), String.format("%s:%s", TcpClient.getInstance().getIp(), TcpClient.getInstance().getPort()), AppContext.getInstance().accountType);
    }

    @Override
    public void onLoginFailed(JSONObject jsonObject) {
        // A missing result field becomes -1, which is also what the empty object sent for a null
        // reply yields.
        int result = jsonObject.optInt("result", -1);
        notifyLoginResult(LoginEvent.Type.LOGIN_FAILURE, result);
    }

    /**
     * Called on a TCP login timeout. retryLogin schedules another attempt and returns true while
     * retries remain; once it returns false, the failure is posted with -204595.
     */
    @Override
    public void onCancel() {
        //登录超时，先重试，重试次数用完才回调失败
        if (!requester.retryLogin()) {
            Log.error("TAG_LOGIN", "onLoginTimeout > login failure", true);
            notifyLoginResult(LoginEvent.Type.LOGIN_FAILURE, -204595);
        }
    }

    /**
     * Called for server kick-out pushes. Only code 1542 posts a LOGOUT event, which also clears
     * the logged-in flag; other codes only clear auth data and local state and leave the flag as
     * it was.
     */
    @Override
    public void onLogoutResult(JSONObject jsonObject) {
        RealNameAuthUtil.saveLastInputAuthData((RealNameInfo) null); //清除鉴权数据
        Log.info("TAG_LOGIN", "\u9876\u53f7\u56de\u8c03\u6570\u636e " + jsonObject);
        if (jsonObject.optInt("code") == 1542) {
            notifyLoginResult(LoginEvent.Type.LOGOUT, -204596);
        }
        clearLoginState();
    }

    /**
     * Completion callback that onLoginResult hands to UInfoController.start.
     */
    public interface UserInfoCallback {
        void onSuccess();

        void onFailure();
    }
}

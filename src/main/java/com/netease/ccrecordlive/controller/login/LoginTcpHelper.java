/*
 * Builds login and logout requests, sends them over the shared TCP client and turns the replies
 * into LoginCallback calls on LoginManager. universalLogin picks the route from the account type
 * held in AppContext. Token types go straight to a TCP login. Phone types first pass an HTTP check
 * through LoginHttpHelper and send the TCP phone login only on an OK reply. Every login reply,
 * whether from a send handler or a server push, goes through the one responseHandler, which
 * dispatches by module and message id. Timeouts return through LoginManager.onCancel into
 * retryLogin, and a successful reply restores the retry budget.
 */
package com.netease.ccrecordlive.controller.login;

import android.app.Activity;
import android.util.Pair;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.ui.DialogHelper;
import com.netease.cc.rx.tcp.ResultErrorException;
import com.netease.cc.utils.ReportUtils;
import com.netease.ccrecordlive.activity.login.credential.CredentialStore;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.LoginSession;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.login.callback.LoginCallback;
import com.netease.ccrecordlive.controller.login.event.ValueEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

class LoginTcpHelper {

    /**
     * Set once by LoginManager's constructor; while it is null, replies are logged and dropped,
     * and timeouts trigger no retry.
     */
    private LoginCallback loginCallback;
    /**
     * Retries left after timeouts. Example: starting at 2, the first timeout schedules a retry and
     * the count becomes 1, the second timeout brings it to 0, and the third makes retryLogin
     * return false. A successful login puts it back to 2.
     */
    private int retryCount = 2;
    private boolean autoLoginStarted = false;

    void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    boolean isAutoLoginStarted() {
        return autoLoginStarted;
    }

    /**
     * Subscribes responseHandler to module 6144, message 20 pushes under the TAG_UINFO tag;
     * handleKickedOut turns them into onLogoutResult.
     */
    void registerResponseReceiver() {
        TcpHelper.getInstance().recvBroadcast("TAG_UINFO", (short) 6144, (short) 20, true, responseHandler);
    }

    /**
     * Returns false without scheduling when no retries remain. Otherwise it queues a new attempt
     * on the main handler 500 ms later and returns true at once. The attempt repeats auto-login
     * when a login state is saved, and otherwise logs in again with the account already in
     * AppContext.
     */
    boolean retryLogin() {
        Logger.info("TAG_LOGIN", "retryLogin");
        if (retryCount <= 0) {
            Log.info("TAG_LOGIN", String.format(Locale.getDefault(),
                    "retryLogin > retry count: %d", retryCount), true);
            return false;
        }

        AppContext.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UserSettings.isLoginState()) {
                    Log.error("TAG_LOGIN", "retryLogin!there is last login state, so autoLogin", true);
                    autoLogin();
                } else {
                    Log.error("TAG_LOGIN", "retryLogin!there is not last login state, so universalLogin", true);
                    universalLogin();
                }
                // The count drops only when the delayed attempt runs, after the new request has
                // been sent.
                --retryCount;
            }
        }, 500);

        return true;
    }

    /**
     * The saved type, username and password must be loaded into AppContext, and stored credentials
     * restored, before universalLogin reads the account from there.
     */
    private void autoLogin() {
        AppContext.getInstance().setAccount(
                UserSettings.getLoginType(), UserSettings.getUsername(), UserSettings.getPassword());
        CredentialStore.loadCredentials();
        universalLogin();
    }

    /**
     * Runs from LoginManager.init. Without a saved login state, nothing is sent here.
     */
    void startUpAutoLogin() {
        Log.info("TAG_DEBUG_AUTO_LOGIN", "startUpAutoLogin", false);
        if (UserSettings.isLoginState()) {
            Log.info("TAG_DEBUG_AUTO_LOGIN", "startUpAutoLogin \u6709\u7528\u6237\u6700\u8fd1\u4e00\u6b21\u4fdd\u5b58\u7684\u767b\u5f55\u72b6\u6001 autoLogin", false);
            //需要autoLogin
            autoLoginStarted = true;
            autoLogin();
        } else {
            Log.info("TAG_DEBUG_AUTO_LOGIN", "startUpAutoLogin not autoLogin", false);
            //无需autoLogin
        }
    }

    /**
     * Reads the account from AppContext, where the token is kept in the password field. Types 0
     * and 7 use the token login, types 5 and 6 use the phone check with the session id, and any
     * other type sends nothing. An exception is logged and swallowed, so no callback or retry
     * follows it.
     */
    void universalLogin() {
        Logger.info("TAG_LOGIN", "universalLogin");
        try {
            int loginType = AppContext.getInstance().accountType;
            String username = AppContext.getInstance().accountName;
            String password = AppContext.getInstance().accountToken;
            Log.debug("TAG_LOGIN", String.format("universalLogin > userName = %s loginType = %s", username, loginType));
            switch (loginType) {
                case 0:
                case 7:
                    loginWithToken(username, password);
                    break;
                case 5:
                case 6:
                    checkUrsPhoneOAuth(LoginSession.getId(), password, loginType);
                    break;
            }
        } catch (Exception e) {
            Log.debug("TAG_LOGIN", "universalLogin > ", e, true);
        }
    }

    /**
     * Sends the account name, session id, session key and token as a module 2, message 1 login
     * request.
     */
    private void loginWithToken(String username, String token) {
        final JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("urs", username);
            jsonData.mJsonData.put("mob_id", LoginSession.getId());
            jsonData.mJsonData.put("aes_key", LoginSession.getKey());
            jsonData.mJsonData.put("mail_token", token);
            Log.info("TAG_LOGIN", "loginWithToken --> loginWithToken ", false);
            // Cancels whatever is pending under TAG_LOGIN before sending the new attempt.
            TcpHelper.getInstance().cancel("TAG_LOGIN");
            TcpHelper.getInstance().send("TAG_LOGIN", (short) 2, (short) 1, jsonData, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short moduleId, short msgId, JsonData response) {
                    // Forwarded to the shared handler so direct replies and pushes are handled the
                    // same way.
                    responseHandler.onResponse(tag, moduleId, msgId, response);
                    Log.info("TAG_LOGIN", "login --> " + username, false);
                }

                @Override
                public void onTimeout(String tag, short moduleId, short msgId) {
                    Log.info("TAG_LOGIN", "login --> time out ", false);
                    // Hands control to LoginManager.onCancel, which either schedules a retry or
                    // reports failure.
                    if (loginCallback != null) {
                        loginCallback.onCancel();
                    }
                    ReportUtils.reportLoginFailed(username, -1, "tcp timeout with normal", 7, "2-1");
                }
            });
        } catch (JSONException e) {
            Log.debug("TAG_LOGIN", "loginWithToken > ", e, true);
        }
    }

    /**
     * HTTP pre-check for phone logins. On an OK code, the same session id and token are reused for
     * the TCP phone login. Any other code, or an HTTP error, posts a ValueEvent carrying the login
     * type and reports the failure without calling the login callback, so LoginManager receives no
     * result for that attempt.
     */
    private void checkUrsPhoneOAuth(final String mobileId, String ursToken, int loginType) {
        Map<String, String> params = new HashMap<>();
        params.put("mobileid", mobileId);
        params.put("urs_token", ursToken);
        params.put("aes_key", LoginSession.getKey());

        Log.verbose("TAG_LOGIN", String.format("checkUrsPhoneOAuth mob_id = %s", mobileId));
        LoginHttpHelper.postCheckUrsPhone(params, new BaseHttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                JSONObject result = (JSONObject) response;
                handleResponse(result, id);
            }

            @Override
            public void onError(Exception e, int id) {
                Log.debug("TAG_LOGIN", "checkUrsPhoneOAuth > ", e, true);
                EventBus.getDefault().post(new ValueEvent(loginType));
                // The reported error code comes from the ResultErrorException when there is one,
                // else -3.
                if (e instanceof ResultErrorException) {
                    Pair<Integer, String> error = ((ResultErrorException) e).getErrorInfo();
                    ReportUtils.reportLoginFailed(mobileId, error.first, "checkUrsPhoneOAuth onError " + error.second, loginType, "check_phone");
                } else {
                    ReportUtils.reportLoginFailed(mobileId, -3, "checkUrsPhoneOAuth onError " + e.getMessage(), loginType, "check_phone");
                }
            }

            // Only the string code OK continues the login. For other codes, the data object, if
            // present, is checked for result 8002, which shows the unregister dialog for that urs.
            public void handleResponse(JSONObject result, int id) {
                String errorCode = result.optString("code");
                Logger.info("TAG_LOGIN", "\u624b\u673a\u53f7\u767b\u5f55\u68c0\u9a8c\u6210\u529f " + result);
                JSONObject jobObj = result.optJSONObject("data");
                if ("OK".equals(errorCode)) {
                    loginWithUrsPhone(mobileId, ursToken);
                } else {
                    if (jobObj != null) {
                        String urs = jobObj.optString("urs");
                        int loginResultReason = jobObj.optInt("result");
                        if (loginResultReason == 8002) {
                            // Posted to the main thread because Android dialogs must be shown from
                            // the UI thread.
                            MainThreadHandler.post(() -> cancelPreRegistration(urs));
                        }
                    }
                    ReportUtils.reportLoginFailed(mobileId, id, "checkUrsPhoneOAuth result error", loginType, "check_phone");
                    EventBus.getDefault().post(new ValueEvent(loginType));
                }
            }

            // Shows the dialog only while a current activity exists and is not destroyed;
            // otherwise it only logs.
            private void cancelPreRegistration(String urs) {
                Activity activity = AppContext.getInstance().currentActivity;
                if (activity != null && !activity.isDestroyed()) {
                    DialogHelper.showUnregisterDialog(activity, urs);
                    Logger.info("TAG_LOGIN", "\u624b\u673a\u53f7\u767b\u5f55\u5931\u8d25\uff0c\u8d26\u53f7\u9884\u6ce8\u9500");
                } else {
                    Logger.info("TAG_LOGIN", "\u8d26\u53f7\u6ce8\u9500 activity==null");
                }
            }
        });
    }

    /**
     * Sends the phone session id and token as the same module 2, message 1 login request; after
     * the reply has been handled, the session id is saved as the user session.
     */
    private void loginWithUrsPhone(String mobId, String mobToken) {
        JsonData jsonData = new JsonData();
        try {
            jsonData.mJsonData.put("mob_id", mobId);
            jsonData.mJsonData.put("mob_token", mobToken);

            TcpHelper.getInstance().cancel("TAG_LOGIN");
            TcpHelper.getInstance().send("TAG_LOGIN", (short) 2, (short) 1, jsonData, true, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short moduleId, short msgId, JsonData jsonData) {
                    responseHandler.onResponse(tag, moduleId, msgId, jsonData);
                    UserSettings.setUserSession(mobId);//mob_id
                }

                @Override
                public void onTimeout(String tag, short moduleId, short msgId) {
                    if (loginCallback != null) {
                        loginCallback.onCancel();
                    }
                    ReportUtils.reportLoginFailed(mobId, -1, "tcp timeout with normal", 0, "2-1");
                }
            });
        } catch (JSONException e) {
            Log.debug("TAG_LOGIN", "loginWithUrsPhone > ", e, true);
        }
    }

    /**
     * Sends an empty module 6144, message 8 request with the shared handler; a reply with that
     * message id matches no case in the handler's switch.
     */
    void requestLogout() {
        JsonData request = new JsonData();
        TcpHelper.getInstance().send("TAG_LOGIN", (short) 6144, (short) 8, request, true, responseHandler);
    }

    /**
     * Single dispatcher for TCP replies and pushes: module 2, message 1 goes to
     * handleLoginResponse, and module 6144, message 20 goes to handleKickedOut; every other pair
     * is ignored.
     */
    private TcpResponseHandler responseHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String tag, short moduleId, short msgId, JsonData jsonData) {
            switch (moduleId) {
                case 2:
                    switch (msgId) {
                        case 1:
                            handleLoginResponse(jsonData);
                            break;
                    }
                    break;
                case 6144:
                    switch (msgId) {
                        case 20:
                            handleKickedOut(jsonData);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * A missing callback drops the reply. A missing payload is reported as a failure with an empty
     * object, which LoginManager reads as result -1. Result 0 means success, and an absent result
     * counts as -1 and so as failure.
     */
    private void handleLoginResponse(JsonData jsonData) {
        if (loginCallback == null) {
            Log.error("TAG_LOGIN", "onRecvLoginInfo > mLoginCallback is null", true);
            return;
        }
        if (jsonData == null) {
            Logger.error("TAG_LOGIN", "onRecvLoginInfo > jsonData is null");
            loginCallback.onLoginFailed(new JSONObject());
            ReportUtils.reportLoginFailed(AppContext.getInstance().accountName, -3, "tcp receive data is null", 0, "2-1");
            return;
        }
        if (jsonData.mJsonData == null) {
            Log.error("TAG_LOGIN", "onRecvLoginInfo > jsonData.mJsonData is null", true);
            loginCallback.onLoginFailed(new JSONObject());
            ReportUtils.reportLoginFailed(AppContext.getInstance().accountName, -3, "tcp receive data.mJsonData is null", 0, "2-1");
            return;
        }
        int result = jsonData.mJsonData.optInt("result", -1);
        if (result == 0) {
            loginCallback.onLoginResult(jsonData.mJsonData);
            retryCount = 2; //每次登录成功后都要把重试次数重置为2
        } else {
            loginCallback.onLoginFailed(jsonData.mJsonData);
            Logger.info("TAG_LOGIN", "\u767b\u5f55\u5931\u8d25\u6570\u636e\u56de\u8c03 " + jsonData.mJsonData);
            // Result 8002 also shows the unregister dialog, using the urs under key "4" of the
            // reply.
            if (jsonData.mJsonData.optInt("result") == 8002) {
                Logger.info("TAG_LOGIN", "\u8d26\u53f7\u767b\u5f55\u53d6\u6d88\u9884\u6ce8\u9500 " + jsonData.mJsonData);
                DialogHelper.showUnregisterDialog(AppContext.getInstance().currentActivity, jsonData.mJsonData.optString("4"));
            }
            ReportUtils.reportLoginFailed(AppContext.getInstance().accountName, result, "tcp receive loginResult error", 0, "2-1");
        }
    }

    /**
     * Same guards as the login path, except that a missing payload is only logged, so no logout
     * handling follows.
     */
    private void handleKickedOut(JsonData jsonData) {
        if (loginCallback == null) {
            Log.error("TAG_LOGIN", "onKickedOut > mLoginCallback is null", true);
            return;
        }
        if (jsonData == null) {
            Log.error("TAG_LOGIN", "onKickedOut > jsonData is null", true);
            return;
        }
        if (jsonData.mJsonData == null) {
            Log.error("TAG_LOGIN", "onKickedOut > jsonData.mJsonData is null", true);
            return;
        }
        loginCallback.onLogoutResult(jsonData.mJsonData);
    }
}

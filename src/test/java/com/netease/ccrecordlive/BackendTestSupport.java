package com.netease.ccrecordlive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseInvoker;
import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.loginapi.URSClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * For the tests against the backend stand-in: the app pointed at it and connected, an account
 * logged in through the mail login screen, and waiting with the main looper idled.
 */
public final class BackendTestSupport {

    private BackendTestSupport() {
    }

    /** Starts the backend stand-in, points the app's login, web and TCP settings at it and connects. */
    public static Backend startBackend() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Backend backend = Backend.start(0, 0);
        System.setProperty(URSClient.BASE_URL_PROPERTY, backend.httpBaseUrl());
        ServerUrls.setBaseUrl(backend.httpBaseUrl());
        app.getSharedPreferences("com.netease.cc.app.setting", Context.MODE_PRIVATE).edit()
                .putString("debugTcpConnectIp", "127.0.0.1").putInt("debugTcpConnectPort", backend.tcpPort()).commit();
        TcpClient.getInstance().close();
        TcpConnectionController.resetConnecting();
        TcpConnectionController.getInstance().connect(app);
        waitFor(() -> !backend.sessions().isEmpty() && backend.sessions().get(0).device != null);
        return backend;
    }

    /**
     * Logs the account in through the mail login screen and waits until the app has its user's
     * details; returns the screen, for the test to tear down.
     */
    public static ActivityController<MailLoginActivity> logIn(Store.Account account, String password)
            throws InterruptedException {
        ActivityController<MailLoginActivity> login = Robolectric.buildActivity(MailLoginActivity.class,
                MailLoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        ((CustomLoginInputView) login.get().findViewById(R.id.input_username)).getEditText().setText(account.name);
        ((CustomLoginInputView) login.get().findViewById(R.id.input_password)).getEditText().setText(password);
        login.get().findViewById(R.id.txt_submit).performClick();
        try {
            waitFor(() -> LoginManager.getInstance().isLoggedIn() && UInfoController.getInstance().userDetailInfo != null
                    && account.user != null && String.valueOf(account.user.uid).equals(UInfoController.getInstance().uid));
        } catch (AssertionError e) {
            throw new AssertionError("login: loggedIn=" + LoginManager.getInstance().isLoggedIn() + " info="
                    + UInfoController.getInstance().userDetailInfo + " user=" + account.user + " uid="
                    + UInfoController.getInstance().uid);
        }
        waitForRealNameRecord();
        return login;
    }

    /**
     * Waits until the login's real-name record, asked for after the user's details, is stored:
     * RealNameApi stores it on the TCP response thread, and a logout meanwhile can leave
     * DbManager's handles on a database that the logout has closed. The cached status shows that
     * the record has come; a task queued behind it on that thread, that it is stored.
     */
    public static void waitForRealNameRecord() throws InterruptedException {
        waitFor(() -> RealNameAuthUtil.getAuthStatus() != 0);
        CountDownLatch handled = new CountDownLatch(1);
        ((TcpResponseInvoker) ReflectionHelpers.getField(TcpHelper.getInstance(), "mResponseInvoker"))
                .post(true, handled::countDown);
        if (!handled.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("timed out");
        }
    }

    /** Logs out, closes the connection and stops the backend stand-in. */
    public static void stopBackend(Backend backend) {
        LoginManager.getInstance().logout();
        TcpClient.getInstance().close();
        backend.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Replies and requests are handled on background threads, then on the main looper. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** The view showing exactly that text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

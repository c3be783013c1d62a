package com.netease.ccrecordlive.activity.choose;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.loginapi.URSClient;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * For the channel-choice tests: the backend stand-in with the app connected to it and a user
 * logged in through the mail login screen; TCP replies fed to the app's TCP helper as if they came
 * from the server; and waiting with the main looper idled.
 */
public final class ChooseTestSupport {

    private static ActivityController<MailLoginActivity> login;

    private ChooseTestSupport() {
    }

    /** Starts the backend stand-in and connects the app to it. */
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

    /** The backend's user of a new mail account, made before its first login. */
    public static Store.User newUser(Backend backend, String mail) {
        return backend.store.user(backend.store.addAccount(mail, "pw123456"));
    }

    /** Logs the user's mail account in through the login screen. */
    public static void login(Store.User user) throws Exception {
        login = Robolectric.buildActivity(MailLoginActivity.class,
                MailLoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        ((CustomLoginInputView) login.get().findViewById(R.id.input_username)).getEditText().setText(user.urs);
        ((CustomLoginInputView) login.get().findViewById(R.id.input_password)).getEditText().setText("pw123456");
        login.get().findViewById(R.id.txt_submit).performClick();
        waitFor(() -> LoginManager.getInstance().isLoggedIn() && UInfoController.getInstance().userDetailInfo != null
                && String.valueOf(user.uid).equals(UInfoController.getInstance().uid));
    }

    public static void stop(Backend backend) {
        if (login != null) {
            login.pause().stop().destroy();
            login = null;
        }
        LoginManager.getInstance().logout();
        TcpClient.getInstance().close();
        backend.stop();
    }

    public static void reply(int sid, int cid, String json) throws Exception {
        JsonData data = new JsonData();
        data.mJsonData = new JSONObject(json);
        TcpHelper.getInstance().processTcpRecv((short) sid, (short) cid, data);
    }

    /** Replies and requests are handled on background threads, then on the main looper. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.netease.ccrecordlive.activity.choose;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrecordlive.BackendTestSupport;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * For the channel-choice tests: the backend stand-in with the app connected to it and a user
 * logged in through the mail login screen; TCP replies fed to the app's TCP helper as if they came
 * from the server; and waiting with the main looper idled.
 */
public final class ChooseTestSupport {

    private static Backend backend;
    private static ActivityController<MailLoginActivity> login;

    private ChooseTestSupport() {
    }

    /** Starts the backend stand-in and connects the app to it. */
    public static Backend startBackend() throws Exception {
        backend = BackendTestSupport.startBackend();
        BackendTestSupport.idle();
        return backend;
    }

    /** The backend's user of a new mail account, made before its first login. */
    public static Store.User newUser(Backend backend, String mail) {
        return backend.store.user(backend.store.addAccount(mail, "pw123456"));
    }

    /** Logs the user's mail account in through the login screen. */
    public static void login(Store.User user) throws Exception {
        login = BackendTestSupport.logIn(backend.store.account(user.urs, false), "pw123456");
        BackendTestSupport.idle();
    }

    public static void stop(Backend backend) {
        if (login != null) {
            login.pause().stop().destroy();
            login = null;
        }
        BackendTestSupport.stopBackend(backend);
    }

    public static void reply(int sid, int cid, String json) throws Exception {
        JsonData data = new JsonData();
        data.mJsonData = new JSONObject(json);
        TcpHelper.getInstance().processTcpRecv((short) sid, (short) cid, data);
    }

    /** Replies and requests are handled on background threads, then on the main looper. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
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

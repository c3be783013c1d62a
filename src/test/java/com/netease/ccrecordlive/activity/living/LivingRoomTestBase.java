package com.netease.ccrecordlive.activity.living;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.chat.ChatManager;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.loginapi.URSClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.backend.Backend;
import standin.backend.Store;

/** A logged-in anchor connected to the backend stand-in, and the live room screen. */
public abstract class LivingRoomTestBase {

    protected Backend backend;
    protected Store.User user;
    private ActivityController<MailLoginActivity> login;
    private ActivityController<LivingRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        backend = Backend.start(0, 0);
        System.setProperty(URSClient.BASE_URL_PROPERTY, backend.httpBaseUrl());
        ServerUrls.setBaseUrl(backend.httpBaseUrl());
        app.getSharedPreferences("com.netease.cc.app.setting", Context.MODE_PRIVATE).edit()
                .putString("debugTcpConnectIp", "127.0.0.1").putInt("debugTcpConnectPort", backend.tcpPort()).commit();
        TcpClient.getInstance().close();
        TcpConnectionController.resetConnecting();
        TcpConnectionController.getInstance().connect(app);
        waitFor(() -> !backend.sessions().isEmpty() && backend.sessions().get(0).device != null);

        backend.store.addAccount("anchor@example.com", "pw123456");
        beforeLogin();
        login = Robolectric.buildActivity(MailLoginActivity.class, MailLoginActivity.createIntent(app)).setup();
        ((CustomLoginInputView) login.get().findViewById(R.id.input_username)).getEditText().setText("anchor@example.com");
        ((CustomLoginInputView) login.get().findViewById(R.id.input_password)).getEditText().setText("pw123456");
        login.get().findViewById(R.id.txt_submit).performClick();
        Store.Account account = backend.store.account("anchor@example.com", false);
        BooleanSupplier loggedIn = () -> LoginManager.getInstance().isLoggedIn() && UInfoController.getInstance().userDetailInfo != null
                && account.user != null && String.valueOf(account.user.uid).equals(UInfoController.getInstance().uid);
        try {
            waitFor(loggedIn);
        } catch (AssertionError e) {
            throw new AssertionError("login: loggedIn=" + LoginManager.getInstance().isLoggedIn() + " info="
                    + UInfoController.getInstance().userDetailInfo + " user=" + account.user + " uid="
                    + UInfoController.getInstance().uid + " sessions=" + backend.sessions().size());
        }
        user = account.user;
    }

    /** Backend state the login itself must find. */
    protected void beforeLogin() throws Exception {
    }

    @After
    public void tearDown() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        // Leaving the room while live puts up the float window; the next test starts without it.
        com.netease.ccrecordlive.controller.chat.AppController.stopFloatWindowService();
        com.netease.ccrecordlive.activity.living.helper.LivingToolFloatWindowManager.hideFloatWindow(RuntimeEnvironment.getApplication());
        ChatManager.getInstance().destroy();
        login.pause().stop().destroy();
        LoginManager.getInstance().logout();
        TcpClient.getInstance().close();
        backend.stop();
    }

    /** The room screen after the live has started. */
    protected LivingRoomActivity openRoom() throws InterruptedException {
        room = Robolectric.buildActivity(LivingRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivingRoomActivity.class)).setup();
        room.get().onLiveStarted();
        idle();
        return room.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** The attached fragment of that class, searched through child fragments too. */
    protected static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                T child = fragment(f.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The view showing exactly that text in any window on screen (top-most last), or null. */
    protected static View onScreen(String text) {
        android.view.WindowManagerGlobal global = android.view.WindowManagerGlobal.getInstance();
        View found = null;
        for (String name : global.getViewRootNames()) {
            View view = withText(global.getRootView(name), text);
            if (view != null) {
                found = view;
            }
        }
        return found;
    }

    /** Clicks the view, or its nearest clickable parent, as a tap on it would. */
    protected static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The visible view showing exactly that text, or null. */
    protected static View withText(View view, String text) {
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

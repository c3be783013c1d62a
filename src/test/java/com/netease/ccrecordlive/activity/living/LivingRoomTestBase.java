package com.netease.ccrecordlive.activity.living;

import static com.netease.ccrecordlive.BackendTestSupport.idle;
import static com.netease.ccrecordlive.BackendTestSupport.withText;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.ccrecordlive.BackendTestSupport;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;
import com.netease.ccrecordlive.controller.chat.ChatManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        backend = BackendTestSupport.startBackend();
        Store.Account account = backend.store.addAccount("anchor@example.com", "pw123456");
        beforeLogin();
        login = BackendTestSupport.logIn(account, "pw123456");
        user = account.user;
        // A float window an earlier test's room put up late is a process-wide static: gone first.
        com.netease.ccrecordlive.activity.living.helper.LivingToolFloatWindowManager.hideFloatWindow(RuntimeEnvironment.getApplication());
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
        BackendTestSupport.stopBackend(backend);
    }

    /** The room screen after the live has started. */
    protected LivingRoomActivity openRoom() throws InterruptedException {
        room = Robolectric.buildActivity(LivingRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LivingRoomActivity.class)).setup();
        room.get().onLiveStarted();
        idle();
        return room.get();
    }

    /** Leaves the room screen: it is paused, stopped and destroyed. */
    protected void closeRoom() {
        room.pause().stop().destroy();
        room = null;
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
}

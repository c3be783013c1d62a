package com.netease.ccrecordlive;

import static com.netease.ccrecordlive.BackendTestSupport.idle;

import android.app.Activity;
import android.content.Intent;

import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.ArrayList;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * For the tests of a logged-in user against the backend stand-in: the backend started, an account
 * logged in through the mail login screen, and the screens a test opens torn down after it.
 */
public abstract class LoggedInTestBase {

    protected Backend backend;
    protected Store.User user;
    protected final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        backend = BackendTestSupport.startBackend();

        Store.Account account = backend.store.addAccount("someone@example.com", "pw123456");
        // ButterKnife's click debounce is process-wide and is lifted by a post on the clicked view: a
        // view that went away first (an earlier test's) leaves it on.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        screens.add(BackendTestSupport.logIn(account, "pw123456"));
        user = account.user;
    }

    @After
    public void tearDownScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen a failed test left half-way; the rest is still torn down
            }
        }
        BackendTestSupport.stopBackend(backend);
        UInfoController.getInstance().userDetailInfo = null;
        UInfoController.getInstance().playbackInfo = null;
    }

    /** Opens a screen, kept for the tear-down. */
    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen;
    }
}

/*
 * Two independent checks on the real-name screens. PopupWebViewFragment.showUrl adds a dialog
 * fragment, tagged with its simple class name, that keeps the given URL and goes away when closed.
 * A status saved with RealNameAuthUtil.saveAuthStatus for the logged-in uid is read back by
 * isRealNameAuthed.
 */
package com.netease.ccrecordlive.activity.realnameauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.realnameauth.fragment.PopupWebViewFragment;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The popup web page of the real-name screens, and the auth status cache the real-name checks read.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthPartsTest {

    @Test
    public void popupWebDialogShowsThePageAndCloses() {
        // setup takes the activity through create, start and resume. The controller is kept so the
        // activity can be torn down at the end.
        ActivityController<RealNameAuthActivity> controller = Robolectric.buildActivity(RealNameAuthActivity.class,
                RealNameAuthActivity.createIntent(RuntimeEnvironment.getApplication(), 2)).setup();
        RealNameAuthActivity screen = controller.get();
        PopupWebViewFragment.showUrl(screen.getSupportFragmentManager(), ServerUrls.userAgreementUrl);
        // Idles so the fragment transaction commits before findFragmentByTag looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWebViewFragment page = (PopupWebViewFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(PopupWebViewFragment.class.getSimpleName());
        assertEquals(ServerUrls.userAgreementUrl, page.url);
        assertTrue(page.getDialog().isShowing());

        // The close button dismisses the dialog; after idling, the fragment is gone from the
        // manager.
        page.getView().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(PopupWebViewFragment.class.getSimpleName()));
        controller.pause().stop().destroy();
    }

    @Test
    public void savedAuthStatusIsReadBack() {
        // The saved identity has uid 100123, the same uid passed to saveAuthStatus, so status 2 is
        // the one isRealNameAuthed reads back as authenticated.
        UserSettings.saveLoginIdentity("100123", "1", "1", "someone@example.com");
        RealNameAuthUtil.saveAuthStatus(100123, 2);
        assertTrue(RealNameAuthUtil.isRealNameAuthed());
    }
}

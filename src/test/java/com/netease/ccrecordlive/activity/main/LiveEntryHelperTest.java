/*
 * Checks which activity LiveEntryHelper.routeAfterLogin starts, depending on whether
 * LiveRoleController's shared myLiveRoles list is empty. Each test installs a resumed bare
 * activity as AppContext's currentActivity and reads the started intent from that activity's
 * shadow. The role list is cleared after each test because the controller instance is shared
 * across tests.
 */
package com.netease.ccrecordlive.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.ccrecordlive.activity.choose.ChooseActivity;
import com.netease.ccrecordlive.activity.choose.ParameterConfigActivity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.liverole.LiveRoleModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screen the program opens after login: live preparation or channel choice. */
@RunWith(RobolectricTestRunner.class)
public class LiveEntryHelperTest {

    private Activity front;

    @Before
    public void setUp() {
        front = Robolectric.buildActivity(Activity.class).create().resume().get();
        // routeAfterLogin is expected to start the next screen from this activity, which is why
        // nextScreen reads this activity's shadow and not the application's.
        AppContext.getInstance().currentActivity = front;
    }

    @After
    public void tearDown() {
        // Clears the shared role list so a role added by one test cannot change the route of the
        // next.
        LiveRoleController.getInstance().myLiveRoles.clear();
    }

    @Test
    public void withoutALiveRoleTheLivePreparationOpens() {
        // Clears the list again here as well, so this case does not depend on test order.
        LiveRoleController.getInstance().myLiveRoles.clear();

        LiveEntryHelper.routeAfterLogin();

        assertEquals(ParameterConfigActivity.class.getName(), nextScreen());
    }

    @Test
    public void withALiveRoleAndNoChannelChosenTheChannelChoiceOpens() {
        // A default LiveRoleModel is enough to make the list non-empty; no channel has been
        // chosen, so the route goes to ChooseActivity.
        LiveRoleController.getInstance().myLiveRoles.add(new LiveRoleModel());

        LiveEntryHelper.routeAfterLogin();

        assertEquals(ChooseActivity.class.getName(), nextScreen());
    }

    private String nextScreen() {
        // Runs posted main-thread work first, in case the activity is started from a posted task.
        // assertNotNull then fails clearly when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(front).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }
}

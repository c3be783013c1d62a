/*
 * Drives PermissionChecker through its dialogs and the PermissionActivity they start. A dialog
 * button is clicked, the recorded start intent is used to build the activity, and the system's
 * answer is fed back with receiveResult. Dialogs and activity starts are read from Robolectric
 * shadows, and the main looper is idled after each step so posted work runs. The camera test also
 * subscribes to EventBus to confirm that a refusal posts no PermissionEvent while the settings
 * dialog is up.
 */
package com.netease.cc.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class PermissionCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so each test gets its own freshly set-up host
     * activity.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<PermissionEvent> events = new ArrayList<>();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(PermissionEvent event) {
        events.add(event);
    }

    @Test
    public void aPermissionRefusedForGoodOffersTheSettingsPage() {
        EventBus.getDefault().register(this);
        // False means the camera permission is not held yet; a tip dialog is shown instead.
        assertFalse(PermissionChecker.checkCameraPermission(host, 42, "camera"));
        // Accepting the tip starts PermissionActivity, which startNext picks up.
        click(ShadowDialog.getLatestDialog(), com.netease.cc.cui.R.id.actionPositive);
        PermissionActivity permissions = startNext();

        // The activity asks through the system request intent, whose extras list the permission
        // names.
        ShadowActivity.IntentForResult asked = shadowOf(permissions).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(android.Manifest.permission.CAMERA, names[0]);
        // The reply denies the camera permission, using the same name and result extras that a
        // system reply carries.
        shadowOf(permissions).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        // One second of looper time lets delayed work run before the latest dialog is read.
        idle(1);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        // No PermissionEvent has been posted while the settings choice is still open.
        assertTrue(events.isEmpty());

        // Pops any pending start so that the next read returns the activity the dialog button
        // starts.
        shadowOf(app).getNextStartedActivity();
        click(settings, R.id.btn_dialog_negative);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void theFloatWindowTipOpensTheSettingsPageAndReportsTheResult() {
        List<Boolean> results = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        // results receives the grant outcome, and the last runnable is called only when the tip is
        // cancelled.
        PermissionChecker.requestOverlayPermission(host, "tip", "ok", results::add, () -> finished.add("cancel"));
        click(ShadowDialog.getLatestDialog(), com.netease.cc.cui.R.id.actionPositive);
        PermissionActivity permissions = startNext();

        ShadowActivity.IntentForResult settings = shadowOf(permissions).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // A cancelled result with no data must report false exactly once, must not count as
        // cancelling the tip, and must finish the activity.
        shadowOf(permissions).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        assertEquals(1, results.size());
        assertFalse(results.get(0));
        assertTrue(finished.isEmpty());
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void cancellingTheFloatWindowTipStillFinishes() {
        List<String> finished = new ArrayList<>();
        PermissionChecker.requestOverlayPermission(host, "tip", "ok", granted -> { }, () -> finished.add("cancel"));
        // Cancelling the dialog, rather than clicking it, must run the cancel callback once and
        // start no activity.
        ShadowDialog.getLatestDialog().cancel();
        idle(0);

        assertEquals(1, finished.size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Pops the next activity started from the application and checks that it is
     * PermissionActivity. It then creates that activity with the same intent so the extras reach
     * it.
     */
    private PermissionActivity startNext() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        idle(0);
        return activity;
    }

    /**
     * performClick returns true only when a click listener is attached, so the assert also checks
     * that the button is wired.
     */
    private static void click(Dialog dialog, int id) {
        assertTrue(dialog.findViewById(id).performClick());
        idle(0);
    }

    /**
     * Advances the paused main looper's clock and runs the tasks that fall due; idle(0) runs only
     * the ones already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}

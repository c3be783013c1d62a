/*
 * Tests three face-verification entry points for a logged-in user from LoggedInTestBase, with a
 * real name recorded on the backend. The app reports outcomes as FaceDetectResult events on
 * EventBus. The test collects them in results; setUp registers the subscription and tearDown
 * removes it, so none outlives its test. The first test walks CCFaceDetectActivity through
 * consent, getting a token, launching the SDK and leaving it. The second drives
 * FaceDetectController's remind and failure dialogs. The third creates the live-room controller
 * through LiveControllerManager and checks its countdown dialog and notification.
 */
package com.netease.ccrecordlive.activity.facedetect;

import static com.netease.ccrecordlive.BackendTestSupport.idle;
import static com.netease.ccrecordlive.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.facedetect.prompt.FaceDetectController;
import com.netease.ccrecordlive.activity.living.controller.BaseLiveController;
import com.netease.ccrecordlive.activity.living.controller.LiveControllerManager;
import com.netease.ccrecordlive.activity.living.controller.base.HostProvider;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.utils.GlobalConfig;
import com.netease.ccrecordlive.BackendTestSupport;
import com.netease.ccrecordlive.LoggedInTestBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Face verification of a logged-in user whose real name is on record, against the backend stand-in:
 * the verification screen (consent, token, the SDK's result reported back), the prompts before a
 * live (remind, then failed with retry) and the prompt while live (countdown and notification).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyFlowsTest extends LoggedInTestBase {

    /**
     * EventBus may deliver on a thread other than the test's, so a copy-on-write list is used.
     * Each test instance gets a new, empty list.
     */
    private final List<FaceDetectResult> results = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(FaceDetectResult result) {
        results.add(result);
    }

    @Before
    public void setUp() throws Exception {
        // Registers before the test body runs, so a result posted early in the test is still
        // collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the subscription from one test would keep collecting results during the
        // next one.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void verificationScreenGetsATokenAndReportsTheSdkResult() throws Exception {
        // Puts the user's real name on record first. The last assertion shows that the backend
        // then still counts the face check as required.
        backend.authApi.recordRealName(user.uid, "张三", "110101199001011234");
        // The launch extra marks the screen as opened for the check before a live.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), CCFaceDetectActivity.class)
                .putExtra("data", new FaceDetectIntentData(FaceDetectIntentData.FROM_BEFORE_LIVE));
        CCFaceDetectActivity screen = open(CCFaceDetectActivity.class, launch).get();
        // The buttons ignore a tap within 600 ms of the last one (and of the clock's start).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping agree in the consent dialog starts the token request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();

        // The SDK is started for a result only after the token comes back, so the test polls for
        // that start.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent sdk = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SDKEntryActivity.class.getName(), sdk.getComponent().getClassName());
        // The token given to the SDK is read back as GlobalConfig's app key, and the backend must
        // map it to the logged-in user.
        String token = GlobalConfig.getAppKey();
        assertEquals(user.uid, backend.authApi.faceIdentity(token).uid);

        // The user leaves the SDK's consent page: the SDK answers 1402.
        open(SDKEntryActivity.class, sdk).get().onBackPressed();
        // Runs the main looper so the SDK's answer reaches the screen and is posted as a
        // FaceDetectResult.
        idle();

        // Exactly one result is expected, so the exit is reported only once.
        assertEquals(1, results.size());
        assertEquals(1402, results.get(0).getResultCode());
        assertFalse(results.get(0).getPassed());
        assertEquals("操作有误，请重试", results.get(0).getReason());
        assertTrue(screen.isFinishing());
        // The report used the token up; the check is still owed.
        waitFor(() -> backend.authApi.faceIdentity(token) == null);
        assertTrue(backend.authApi.identity(user.uid).faceRequired());
    }

    @Test
    public void beforeLiveTheUserIsRemindedAndOfferedARetryAfterAFailure() throws Exception {
        // A bare FragmentActivity is enough to host the controller's dialogs.
        FragmentActivity page = open(FragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class)).get();
        FaceDetectController prompts = new FaceDetectController(page);
        backend.authApi.recordRealName(user.uid, "张三", "110101199001011234");
        // The real name is recorded after the controller exists, so the test waits until the
        // controller has picked up the verified state.
        waitFor(prompts::isVerified);

        prompts.showRemindDialog();
        idle();
        // The remind dialog reuses the agree button id, here labelled as the verify action.
        TextView verify = ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree);
        assertEquals("点击验证", verify.getText().toString());
        verify.performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CCFaceDetectActivity.class.getName(), started.getComponent().getClassName());
        // The verification screen is launched with a from value of 0 in its data extra.
        assertEquals(0, ((FaceDetectIntentData) started.getSerializableExtra("data")).getFrom());

        // Posts a failed result as the SDK path would, with code 1100 and the reason from
        // describeResult. The controller must answer with its failure dialog.
        EventBus.getDefault().post(new FaceDetectResult(1100, false, FaceDetectMessagesKt.describeResult(1100), 0));
        // Uses idleFor instead of idle, so main-looper work scheduled within the next 100 ms also
        // runs before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("*认证不一致", ((TextView) failed.findViewById(R.id.tv_failed_msg)).getText().toString());
        // The retry button must start the verification screen again.
        failed.findViewById(R.id.tv_again_detect).performClick();
        assertEquals(CCFaceDetectActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        prompts.release();
    }

    @Test
    public void whileLiveTheStreamerIsToldToVerifyWithACountdown() throws Exception {
        FragmentActivity room = open(FragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class)).get();
        // A minimal host: closeRoom does nothing and getActivity returns the bare room page. This
        // is all the controller needs here to show its dialog.
        LiveControllerManager manager = new LiveControllerManager(new HostProvider<Object>() {
            @Override
            public void closeRoom() {
            }

            @Override
            public FragmentActivity getActivity() {
                return room;
            }
        });
        // The controller is looked up by its string key in the manager; onCreate starts it with no
        // saved state.
        BaseLiveController faceController = manager.getController("facedetect.live.RoomFaceDetectController");
        faceController.onCreate(null);

        // The name is recorded after onCreate, so the dialog shows that the controller reacts to a
        // later backend state.
        backend.authApi.recordRealName(user.uid, "张三", "110101199001011234");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("关闭直播去验证", ((TextView) dialog.findViewById(R.id.tv_agree)).getText().toString());
        // The countdown text starts at 300 seconds.
        assertEquals("*直播将在300s后断开", ((TextView) dialog.findViewById(R.id.tv_countdown_msg)).getText().toString());
        NotificationManager notifications = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1000 is the one the controller posts while the dialog is up.
        assertNotNull(shadowOf(notifications).getNotification(1000));
        // Detaches the controller at the end of the test.
        faceController.onDetach();
    }
}

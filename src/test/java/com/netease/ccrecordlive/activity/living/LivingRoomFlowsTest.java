/*
 * Tests the room services of a logged-in anchor against the backend, mostly through the singleton
 * managers and not the screen. It covers chat sending and rendering, the mic queue, room managers,
 * chat bans, business faces, the fan-badge and fans-group dialogs, the guess penalty push, and
 * live start and stop. LivingRoomTestBase supplies backend, user and the inherited helpers
 * fragment, tap and onScreen. beforeLogin seeds backend data that must exist before login. Replies
 * arrive over TCP or HTTP on other threads, so most checks poll with waitFor instead of asserting
 * at once.
 */
package com.netease.ccrecordlive.activity.living;

import static com.netease.ccrecordlive.BackendTestSupport.idle;
import static com.netease.ccrecordlive.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.chat.ChatManager;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.message.ChatBanController;
import com.netease.ccrecordlive.controller.message.RoomManager;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;
import com.netease.ccrecordlive.controller.rank.RankController;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.loginapi.URSClient;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * The live room's services of a logged-in anchor against the backend stand-in: chat sent and
 * received as a room message, the mic queue, room managers, chat ban and the contribution rank.
 */
@RunWith(RobolectricTestRunner.class)
public class LivingRoomFlowsTest extends LivingRoomTestBase {

    @Override
    protected void beforeLogin() throws Exception {
        // Registers face pack p1 with one face, id 7, whose picture URL is under the backend's own
        // HTTP base. businessFaceConfigGivesTheFacePicture looks up this entry.
        backend.roomApi.facePacks.put("p1", new JSONArray().put(new org.json.JSONObject().put("id", 7)
                .put("text", "加油").put("png_big", backend.httpBaseUrl() + "/face/7.png")));
    }

    @Test
    public void refusedChatLineShowsTheSendError() throws Exception {
        // A line made only of spaces must produce the send-failed toast, not a sent chat line.
        ChatManager.getInstance().sendChatMessage("   ");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_send_msg_failed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joiningTheMicQueuePutsTheAnchorOnTop() throws Exception {
        // No callback is given; the test reads the result from the manager's state.
        MicQueueManager.getInstance().requestQueue(null);
        // One entry in the queue: the anchor himself.
        waitFor(() -> MicQueueManager.getInstance().getMicCount() == 1);
        assertEquals(String.valueOf(user.uid), MicQueueManager.getInstance().getTopUid());
        // The queue reply also sets an event id, which must be positive.
        assertTrue(MicQueueManager.getInstance().currentEventId > 0);
    }

    @Test
    public void bannedViewerIsInTheBanList() throws Exception {
        // A second account to ban, separate from the logged-in anchor.
        int uid = backend.store.user(backend.store.addAccount("viewer@example.com", "pw123456")).uid;
        ChatBanController.getInstance().banChat(String.valueOf(uid), 3600);
        // The ban is sent without a callback. The pause lets it reach the backend before the list
        // is fetched, because isBanned reads the fetched list.
        Thread.sleep(300);
        ChatBanController.getInstance().fetchBanList();
        waitFor(() -> ChatBanController.getInstance().isBanned(uid));

        // The second argument is passed as "0", as the manager expects it.
        ChatBanController.getInstance().removeBan(String.valueOf(uid), "0");
        Thread.sleep(300);
        ChatBanController.getInstance().fetchBanList();
        waitFor(() -> !ChatBanController.getInstance().isBanned(uid));
    }

    @Test
    public void roomManagerIsSetAndCancelled() throws Exception {
        Store.User viewer = backend.store.user(backend.store.addAccount("mgr@example.com", "pw123456"));
        // Each change is confirmed by polling isManager, which changes only once the server's
        // reply is handled.
        RoomManager.getInstance().setRoomManager(viewer.uid);
        waitFor(() -> RoomManager.getInstance().isManager(String.valueOf(viewer.uid)));
        RoomManager.getInstance().cancelRoomManager(viewer.uid);
        waitFor(() -> !RoomManager.getInstance().isManager(String.valueOf(viewer.uid)));
    }

    @Test
    public void liveStartShowsTheRoomAndStopShowsTheSummary() throws Exception {
        // setup() runs create, start and resume, so the screen's controllers are active before the
        // live starts.
        ActivityController<LivingRoomActivity> room = Robolectric.buildActivity(LivingRoomActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), LivingRoomActivity.class)).setup();
        try {
            LivingRoomActivity activity = room.get();
            // Shows loading first, so the test can see onLiveStarted hide it.
            activity.showLoading(true);
            ((com.netease.ccrecordlive.activity.living.widget.LiveStateListener) activity).onLiveStarted();
            idle();
            assertEquals(android.view.View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
            // Starting a live also adds the guide dialog fragment.
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LiveGuideDialogFragment"));

            // Exit asks for confirmation. The stop-live choice is then tapped by its text.
            activity.findViewById(R.id.btn_exit_room).performClick();
            idle();
            tap(onScreen(activity.getString(R.string.living_stop_live)));
            idle();
            androidx.fragment.app.DialogFragment end = (androidx.fragment.app.DialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("LiveEndDialogFragment");
            assertNotNull(end);
            // The back button in the summary finishes the room screen.
            end.getDialog().findViewById(R.id.btn_back).performClick();
            idle();
            assertTrue(activity.isFinishing());
        } finally {
            // Tears the activity down even on failure, so it does not stay alive into the next
            // test.
            room.pause().stop().destroy();
        }
    }

    @Test
    public void chatLineShowsFacesRoleAndImageTags() throws Exception {
        // Built by hand, with no backend. The content mixes plain text, a cc face tag and an image
        // tag, to check how each is rendered.
        MessageModel model = new MessageModel();
        model.nickName = "观众甲";
        model.uid = "100200";
        model.chatContent = "你好[emts]_cc_001[/emts][img]http://x/1.png[/img]";
        model.role = 100;
        com.netease.ccrecordlive.activity.living.model.chat.MessageFormat format =
                com.netease.ccrecordlive.activity.living.helper.ChannelMessageUtils.buildChatMessage(
                        RuntimeEnvironment.getApplication(), model);
        String text = format.spann.toString();
        // The image tag becomes a text placeholder, and the face tag becomes at least one
        // ImageSpan.
        assertTrue(text, text.contains("观众甲") && text.contains("[图片]"));
        assertTrue(format.hasCcFaces);
        assertTrue(format.spann.getSpans(0, format.spann.length(), android.text.style.ImageSpan.class).length >= 1);
    }

    /**
     * The rule, type 1 with pack p1 and face 7, points at the entry seeded in beforeLogin. The URL
     * is polled because the face config arrives asynchronously after login.
     */
    @Test
    public void businessFaceConfigGivesTheFacePicture() throws Exception {
        // The face packs (set before login, see beforeLogin) are fetched once the user is logged in.
        org.json.JSONObject rule = new org.json.JSONObject().put("type", 1)
                .put("data", new org.json.JSONObject().put("pack_id", "p1").put("emoji_id", "7"));
        // The config is fetched once per process, so the address is that of the first backend.
        waitFor(() -> String.valueOf(com.netease.ccrecordlive.activity.living.helper.ChannelMessageUtils
                .getBusinessFacePngUrl(rule, new MessageModel())).endsWith("/face/7.png"));
    }

    @Test
    public void fanBadgeDialogAsksForANameOnceTheLevelIsReached() throws Exception {
        // Raises the user's level on the backend record before the badge query.
        user.level = 5;
        android.app.Activity screen = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.netease.ccrecordlive.application.AppContext.getInstance().currentActivity = screen;
        // Marks the badge as set locally; the assertion after the dialog appears shows that the
        // query clears this flag.
        com.netease.ccrecordlive.config.AppSettings.setFanBadgeSet(user.uid, true);
        com.netease.ccrecordlive.controller.fans.FansBadgeController badge =
                com.netease.ccrecordlive.controller.fans.FansBadgeController.getInstance();
        badge.setEnabled(true);
        badge.queryBadgeInfo(String.valueOf(user.uid));
        androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager();
        // The query answers asynchronously and adds FanBadgeSetDialog to the current screen.
        waitFor(() -> fragment(fm, com.netease.ccrecordlive.controller.fans.dialog.FanBadgeSetDialog.class) != null);
        assertFalse(com.netease.ccrecordlive.config.AppSettings.isFanBadgeSet(user.uid));

        android.view.View dialog = fragment(fm, com.netease.ccrecordlive.controller.fans.dialog.FanBadgeSetDialog.class).getView();
        ((android.widget.EditText) dialog.findViewById(R.id.et_input_name)).setText("甜甜");
        dialog.findViewById(R.id.bt_save).performClick();
        // Success is shown only as a toast, so the test polls for its text.
        waitFor(() -> screen.getString(R.string.fan_badge_create_success).equals(ShadowToast.getTextOfLatestToast()));

        // A reply without its data object is shown as a failure.
        backend.onTcp(0xA24D, 2, (session, request) -> session.send(0xA24D, 2, new org.json.JSONObject().put("result", 0)));
        // Opens a second dialog by hand. The overridden handler now answers with result at the top
        // level and no data object.
        new com.netease.ccrecordlive.controller.fans.dialog.FanBadgeSetDialog().show(fm, "again");
        idle();
        dialog = fragment(fm, com.netease.ccrecordlive.controller.fans.dialog.FanBadgeSetDialog.class).getView();
        ((android.widget.EditText) dialog.findViewById(R.id.et_input_name)).setText("甜甜");
        dialog.findViewById(R.id.bt_save).performClick();
        waitFor(() -> screen.getString(R.string.fan_badge_create_fail).equals(ShadowToast.getTextOfLatestToast()));

        // Closed before the reply comes, the dialog leaves the reply unanswered.
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        // This handler blocks the backend session until the latch opens, so the reply can only
        // arrive after the dialog is closed.
        backend.onTcp(0xA24D, 2, (session, request) -> {
            closed.await();
            session.send(0xA24D, 2, new org.json.JSONObject().put("data", new org.json.JSONObject().put("result", 0)));
        });
        dialog.findViewById(R.id.bt_save).performClick();
        idle();
        // Closes the dialog while the save request is still pending.
        dialog.findViewById(R.id.iv_close).performClick();
        idle();
        // Clears earlier toasts, so the count below covers only what the late reply could show.
        ShadowToast.reset();
        closed.countDown();
        // Polls for up to 30 seconds. The loop ends as soon as the late reply puts work on the
        // main looper, and that work is then run by idle().
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        idle();
        // No toast means the closed dialog ignored the late reply.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void fansGroupConfirmCallsBack() throws Exception {
        // The helper shows its dialog on AppContext's current activity.
        com.netease.ccrecordlive.application.AppContext.getInstance().currentActivity =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        java.util.concurrent.atomic.AtomicBoolean confirmed = new java.util.concurrent.atomic.AtomicBoolean();
        com.netease.ccrecordlive.activity.living.helper.FansGroupDialogHelper.showSetFansGroupDialog(() -> confirmed.set(true));
        idle();
        // The confirm callback runs directly on the tap, so no waiting is needed before the
        // assertion.
        tap(onScreen("确定"));
        assertTrue(confirmed.get());
    }

    @Test
    public void abandonedGuessShowsThePenaltyTip() throws Exception {
        com.netease.ccrecordlive.application.AppContext.getInstance().currentActivity =
                Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Creates the controller so it exists before the push is sent.
        com.netease.ccrecordlive.controller.guess.GuessController.getInstance();
        // Push 0xA034/12 carries an abort count of 3 and one punishment entry. The controller must
        // answer with a visible tip dialog.
        backend.pushToUser(user.uid, 0xA034, 12, new org.json.JSONObject().put("result", 0)
                .put("data", new org.json.JSONObject().put("abort_time", 3).put("punish_info", new JSONArray()
                        .put(new org.json.JSONObject().put("punish", new org.json.JSONObject().put("2", 100))))));
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}

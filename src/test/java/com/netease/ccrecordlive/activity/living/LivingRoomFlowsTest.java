package com.netease.ccrecordlive.activity.living;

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
public class LivingRoomFlowsTest {

    private Backend backend;
    private Store.User user;
    private ActivityController<MailLoginActivity> login;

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
        login = Robolectric.buildActivity(MailLoginActivity.class, MailLoginActivity.createIntent(app)).setup();
        ((CustomLoginInputView) login.get().findViewById(R.id.input_username)).getEditText().setText("anchor@example.com");
        ((CustomLoginInputView) login.get().findViewById(R.id.input_password)).getEditText().setText("pw123456");
        login.get().findViewById(R.id.txt_submit).performClick();
        waitFor(() -> LoginManager.getInstance().isLoggedIn() && UInfoController.getInstance().userDetailInfo != null);
        user = backend.store.account("anchor@example.com", false).user;
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().destroy();
        login.pause().stop().destroy();
        LoginManager.getInstance().logout();
        TcpClient.getInstance().close();
        backend.stop();
    }

    @Test
    public void sentChatLineComesBackAsRoomMessage() throws Exception {
        List<MessageModel> received = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1001) {
                    received.add((MessageModel) msg.obj);
                }
            }
        };
        ChatManager.getInstance().registerHandler(handler);
        ChatManager.getInstance().sendChatMessage("大家好");

        waitFor(() -> !received.isEmpty());
        MessageModel line = received.get(0);
        assertEquals("大家好", line.chatContent);
        assertEquals(user.nickname, line.nickName);
        assertEquals(String.valueOf(user.uid), line.uid);
        assertNotNull(line.chat);
    }

    @Test
    public void refusedChatLineShowsTheSendError() throws Exception {
        ChatManager.getInstance().sendChatMessage("   ");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_send_msg_failed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joiningTheMicQueuePutsTheAnchorOnTop() throws Exception {
        MicQueueManager.getInstance().requestQueue(null);
        waitFor(() -> MicQueueManager.getInstance().getMicCount() == 1);
        assertEquals(String.valueOf(user.uid), MicQueueManager.getInstance().getTopUid());
        assertTrue(MicQueueManager.getInstance().currentEventId > 0);
    }

    @Test
    public void bannedViewerIsInTheBanList() throws Exception {
        int uid = backend.store.user(backend.store.addAccount("viewer@example.com", "pw123456")).uid;
        ChatBanController.getInstance().banChat(String.valueOf(uid), 3600);
        Thread.sleep(300);
        ChatBanController.getInstance().fetchBanList();
        waitFor(() -> ChatBanController.getInstance().isBanned(uid));

        ChatBanController.getInstance().removeBan(String.valueOf(uid), "0");
        Thread.sleep(300);
        ChatBanController.getInstance().fetchBanList();
        waitFor(() -> !ChatBanController.getInstance().isBanned(uid));
    }

    @Test
    public void roomManagerIsSetAndCancelled() throws Exception {
        Store.User viewer = backend.store.user(backend.store.addAccount("mgr@example.com", "pw123456"));
        RoomManager.getInstance().setRoomManager(viewer.uid);
        waitFor(() -> RoomManager.getInstance().isManager(String.valueOf(viewer.uid)));
        RoomManager.getInstance().cancelRoomManager(viewer.uid);
        waitFor(() -> !RoomManager.getInstance().isManager(String.valueOf(viewer.uid)));
    }

    @Test
    public void dailyRankListsTheContributors() throws Exception {
        backend.roomApi.contribute(0, user.uid, 520);
        AtomicReference<JsonData> reply = new AtomicReference<>();
        RankController.getInstance().fetchDailyRank(user.uid, 0, 20, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData data) {
                reply.set(data);
            }
        });
        waitFor(() -> reply.get() != null);
        assertEquals(0, reply.get().mJsonData.optInt("result"));
        JSONArray list = reply.get().mJsonData.optJSONObject("data").optJSONArray("rank_list");
        assertEquals(1, list.length());
        assertEquals(String.valueOf(user.uid), list.optJSONObject(0).optString("uid"));
        assertEquals("520", list.optJSONObject(0).optString("exp"));
    }

    @Test
    public void roomScreenSendsAndShowsChat() throws Exception {
        ActivityController<LivingRoomActivity> room = Robolectric.buildActivity(LivingRoomActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), LivingRoomActivity.class)).setup();
        try {
            LivingRoomActivity activity = room.get();
            idle();
            activity.sendMessage("");
            assertEquals(activity.getString(R.string.txt_empty_msg_send), ShadowToast.getTextOfLatestToast());

            activity.sendMessage("主播来了");
            android.widget.ListView chat = activity.findViewById(R.id.listview_chat_msg);
            waitFor(() -> {
                for (int i = 0; i < chat.getAdapter().getCount(); i++) {
                    Object item = chat.getAdapter().getItem(i);
                    if (item instanceof MessageModel && "主播来了".equals(((MessageModel) item).chatContent)) {
                        return true;
                    }
                }
                return false;
            });
        } finally {
            room.pause().stop().destroy();
        }
    }

    @Test
    public void liveStartShowsTheRoomAndStopShowsTheSummary() throws Exception {
        ActivityController<LivingRoomActivity> room = Robolectric.buildActivity(LivingRoomActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), LivingRoomActivity.class)).setup();
        try {
            LivingRoomActivity activity = room.get();
            activity.showLoading(true);
            ((com.netease.ccrecordlive.activity.living.widget.LiveStateListener) activity).onLiveStarted();
            idle();
            assertEquals(android.view.View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LiveGuideDialogFragment"));

            activity.stopLive();
            idle();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("LiveEndDialogFragment"));
        } finally {
            room.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }
}

package com.netease.ccrecordlive.controller.liverole;

import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.reply;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;
import com.netease.ccrecordlive.controller.enterroom.RoomStateEvent;
import com.netease.ccrecordlive.controller.micqueue.MicQueueEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Entering the chosen room before going live (TCP 512/1 and the four other entry tasks), through
 * the live-role controller.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEntryTest {

    private static final int ROOM = 361433;
    private static final int CHANNEL = 4812;

    private final List<RoomStateEvent> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(RoomStateEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
        AppContext.getInstance().currentActivity = Robolectric.buildActivity(Activity.class).create().resume().get();
        LiveRoleController.getInstance().initRoomController();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        RoomInfo.getInstance().reset();
    }

    @Test
    public void allFiveEntryTasksEnterTheRoom() throws Exception {
        LiveRoleController.getInstance().enterRoom(CHANNEL, ROOM);

        reply(512, 1, "{\"result\":0,\"roomId\":" + ROOM + ",\"subcid\":" + CHANNEL + ",\"role_in_current_subcid\":\"500\"}");
        reply(0x1800, 0x0f, "{\"result\":0,\"mobileurl\":\"rtmp://127.0.0.1/live\",\"ccid\":77}");
        reply(0xa03b, 7, "{\"result\":0,\"data\":{\"transformerID\":1,\"channelID\":" + CHANNEL + "}}");
        EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.OPEN_MIC_QUEUE_TOP));
        EventBus.getDefault().post(new MicQueueEvent(MicQueueEvent.PARTY_CHANGE));

        waitFor(() -> !events.isEmpty() && AppContext.getInstance().lastLoginResult == ROOM);
        assertEquals(RoomStateEvent.ENTER_ROOM_DONE, events.get(0).type);
        assertEquals(0, events.get(0).code);
        assertTrue(RoomInfo.getInstance().isEntered());
        assertEquals(CHANNEL, RoomInfo.getInstance().getSubcid());
        // The app keeps the current channel id here (read as "cid" by the mic queue and chat ban).
        assertEquals(CHANNEL, AppContext.getInstance().lastErrorCode);
        assertEquals(500, LiveRoleController.getInstance().currentSubcidRole);
    }

    @Test
    public void aPasswordRoomFailsTheEntryAndAsksForThePassword() throws Exception {
        LiveRoleController.getInstance().enterRoom(CHANNEL, ROOM);

        reply(512, 1, "{\"result\":770,\"reason\":\"need password\",\"pass_word\":1,\"join_channel_need_pwd\":0}");

        waitFor(() -> !events.isEmpty());
        assertEquals(770, events.get(0).code);
        assertTrue(RoomInfo.getInstance().isPasswordRoom());
    }
}

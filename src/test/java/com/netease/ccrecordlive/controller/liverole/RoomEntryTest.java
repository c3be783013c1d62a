/*
 * Tests entering a channel through LiveRoleController against a local backend. setUp starts the
 * backend, creates an owner, a room and a channel, registers this instance on the default EventBus
 * and sets a resumed Activity as AppContext's current activity. The two @Subscribe methods collect
 * RoomStateEvent and LiveRoleEvent into one list, which event() searches by class and type number.
 * One test enters as the owner and checks room state, ids and role; the other puts a password on
 * the channel and enters by typing it into the dialog.
 */
package com.netease.ccrecordlive.controller.liverole;

import static com.netease.ccrecordlive.BackendTestSupport.withText;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.login;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.newUser;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.netease.ccrecordlive.activity.choose.ChooseTestSupport;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;
import com.netease.ccrecordlive.controller.enterroom.RoomStateEvent;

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
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;
import standin.backend.ChooseApi;
import standin.backend.Store;

/**
 * Entering the chosen room before going live, through the live-role controller, against the
 * backend stand-in: TCP 512/1 and the four other entry tasks, then the live authority (513/2);
 * a password channel asks for its password.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEntryTest {

    /**
     * A CopyOnWriteArrayList lets events be added while waitFor and event() iterate the list on
     * the test thread.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Backend backend;
    private ChooseApi.Room room;
    private ChooseApi.Channel channel;

    @Subscribe
    public void onEvent(RoomStateEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(LiveRoleEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        backend = ChooseTestSupport.startBackend();
        Store.User owner = newUser(backend, "owner@example.com");
        room = backend.chooseApi.addRoom(owner.uid, "星光房");
        channel = backend.chooseApi.addChannel(room, null, "排位频道");
        EventBus.getDefault().register(this);
        AppContext.getInstance().currentActivity = Robolectric.buildActivity(Activity.class).create().resume().get();
    }

    @After
    public void tearDown() {
        // Unregistering stops later posts reaching this instance; RoomInfo.reset clears the
        // entered state that the singleton would otherwise keep.
        EventBus.getDefault().unregister(this);
        RoomInfo.getInstance().reset();
        ChooseTestSupport.stop(backend);
    }

    @Test
    public void theOwnerEntersTheChannelAndMayGoLiveThere() throws Exception {
        login(backend.store.user(room.owner));
        // Both tests log in first, then call initRoomController, then enterRoom.
        LiveRoleController.getInstance().initRoomController();

        LiveRoleController.getInstance().enterRoom(channel.cid, room.rid);

        // Waits for the LiveRoleEvent of type 4; the ENTER_ROOM_DONE event is read right after
        // without waiting, so it must already be recorded by then.
        waitFor(() -> event(LiveRoleEvent.class, 4) != null);
        RoomStateEvent done = (RoomStateEvent) event(RoomStateEvent.class, RoomStateEvent.ENTER_ROOM_DONE);
        // Code 0 for the owner here, against 770 in the password test.
        assertEquals(0, done.code);
        assertTrue(RoomInfo.getInstance().isEntered());
        assertEquals(channel.cid, RoomInfo.getInstance().getSubcid());
        // The app keeps the current room and channel ids here (read as "cid" by the mic queue).
        assertEquals(room.rid, AppContext.getInstance().currentRoomId);
        assertEquals(channel.cid, AppContext.getInstance().currentChannelId);
        // The owner's role for the entered subchannel is expected to be 500, and the type 4
        // event's payload TRUE.
        assertEquals(500, LiveRoleController.getInstance().currentSubcidRole);
        assertEquals(Boolean.TRUE, ((LiveRoleEvent) event(LiveRoleEvent.class, 4)).payload);
    }

    @Test
    public void aPasswordChannelAsksForThePasswordAndEntersWithIt() throws Exception {
        Store.User member = newUser(backend, "member@example.com");
        // The member gets access to the channel, and the channel then gets the MD5 of "6688" as
        // its password, so entry stops at the password step.
        backend.chooseApi.grant(member.uid, room, channel.cid);
        channel.passwordMd5 = Store.md5("6688");
        login(member);
        LiveRoleController.getInstance().initRoomController();

        LiveRoleController.getInstance().enterRoom(channel.cid, room.rid);

        waitFor(() -> event(RoomStateEvent.class, RoomStateEvent.ENTER_ROOM_DONE) != null);
        // ENTER_ROOM_DONE carries 770 here instead of 0, and the room is not entered.
        assertEquals(770, ((RoomStateEvent) event(RoomStateEvent.class, RoomStateEvent.ENTER_ROOM_DONE)).code);
        // The password flags are read on the main thread, after the reply's event.
        waitFor(() -> RoomInfo.getInstance().isPasswordRoom());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewWithTag(2)).setText("6688");
        // Clears the first attempt's events so only the retry's events remain.
        events.clear();
        withText(dialog, "确定").performClick();

        waitFor(() -> RoomInfo.getInstance().isEntered());
        assertEquals(channel.cid, RoomInfo.getInstance().getSubcid());
    }

    /** The first event of that class and type seen, or null. */
    private Object event(Class<?> type, int number) {
        for (Object event : events) {
            if (type.isInstance(event) && (event instanceof RoomStateEvent ? ((RoomStateEvent) event).type
                    : ((LiveRoleEvent) event).type) == number) {
                return event;
            }
        }
        return null;
    }
}

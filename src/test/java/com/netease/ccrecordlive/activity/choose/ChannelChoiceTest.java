/*
 * Runs the choose screens against a Backend started by ChooseTestSupport: setUp creates an owner
 * with one room, a channel in it and a sub-channel under that channel, and each test logs a user
 * in before building a screen. Loading happens while the test goes on, so tests poll with waitFor
 * until a view shows the expected state, and rows of the recycler list are measured and laid out
 * by hand before they are read. Picking a channel leaves the choice in ChooseSessionHolder and
 * LiveSettingsStore; tearDown stops the backend and clears the holder's channelHistory.
 */
package com.netease.ccrecordlive.activity.choose;

import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.login;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.newUser;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.ChannelHistoryModel;
import com.netease.ccrecordlive.activity.choose.model.ChannelItem;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.choose.widget.StateBaseView;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.liverole.LiveRoleModel;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;
import standin.backend.ChooseApi;
import standin.backend.Store;

/**
 * Choosing the room and channel to go live in, against the backend stand-in: the landing page, the
 * room list (TCP 9/5), the channel list (recent channels with their live status over TCP 6144/70,
 * then the room's channel pages and sub-channels over HTTP) and the "my live room" card.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelChoiceTest {

    private Backend backend;
    private Store.User owner;
    private ChooseApi.Room room;
    private ChooseApi.Channel group;
    private ChooseApi.Channel sub;

    @Before
    public void setUp() throws Exception {
        backend = ChooseTestSupport.startBackend();
        owner = newUser(backend, "owner@example.com");
        // The room is added under owner.uid; a user made by newUser without a room, as in the
        // guest test, gets the no-permission page instead.
        room = backend.chooseApi.addRoom(owner.uid, "星光房");
        group = backend.chooseApi.addChannel(room, null, "排位频道");
        // Passing group as parent makes sub a sub-channel; group, with a null parent, is a
        // top-level channel of the room.
        sub = backend.chooseApi.addChannel(room, group, "开黑一区");
    }

    @After
    public void tearDown() {
        ChooseTestSupport.stop(backend);
        // The holder is a process-wide singleton, so the chosen channel is cleared before the next
        // test.
        ChooseSessionHolder.getInstance().channelHistory = null;
    }

    @Test
    public void withALiveRoleTheLandingPageOpensTheRoomList() throws Exception {
        login(owner);
        ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        AppContext.getInstance().currentActivity = activity;
        StateBaseView state = activity.findViewById(R.id.state_view);

        // Waits until the description shows the no-anchor-selected text; the button must then be
        // visible and start ChooseRoomActivity.
        waitFor(() -> activity.getString(R.string.text_anchor_no_selected).contentEquals(state.getDesc().getText()));
        assertEquals(View.VISIBLE, state.getBt().getVisibility());
        state.getBt().performClick();
        assertEquals(ChooseRoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutALiveRoleTheLandingPageSaysSoAndOffersNoWayOn() throws Exception {
        login(newUser(backend, "guest@example.com"));
        ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        StateBaseView state = activity.findViewById(R.id.state_view);

        // For a user with no room the page shows the no-permission text and hides the button.
        waitFor(() -> activity.getString(R.string.text_anchor_no_permission).contentEquals(state.getDesc().getText()));
        assertEquals(View.GONE, state.getBt().getVisibility());
    }

    @Test
    public void aRoomOfTheListOpensItsChannels() throws Exception {
        login(owner);
        // Empties any live roles the singleton already holds before the room screen is built.
        LiveRoleController.getInstance().myLiveRoles.clear();
        ChooseRoomActivity activity = Robolectric.buildActivity(ChooseRoomActivity.class).setup().get();
        AppContext.getInstance().currentActivity = activity;
        ListView list = activity.findViewById(R.id.lv_data);
        waitFor(() -> list.getAdapter() != null);
        // populateItems makes the ListView create its child views from the adapter, so
        // getChildAt(0) exists.
        shadowOf(list).populateItems();

        // The row's name field shows the room id as text.
        assertEquals(String.valueOf(room.rid), ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseChannelActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the chosen LiveRoleModel under KEY_ROOM_DATA, its _rid equal
        // to the room's id.
        assertEquals(room.rid, ((LiveRoleModel) next.getSerializableExtra("KEY_ROOM_DATA"))._rid);
    }

    @Test
    public void theChannelListShowsRecentChannelsAndTheRoomsPagesAndAPickGoesToLivePreparation() throws Exception {
        login(owner);
        ChannelItem recent = new ChannelItem();
        recent.subid = group.cid;
        recent.chname = group.name;
        // Stores the group channel as the recently used one for this room, which gives the channel
        // list its recent section.
        LiveSettingsStore.writeRecentLiveChannel(recent, room.rid, room.name);
        // Loads the owner's live roles; the first one becomes the KEY_ROOM_DATA extra below.
        LiveRoleController.getInstance().requestMyLiveRole(null);
        waitFor(() -> LiveRoleController.getInstance().hasLiveRoles());

        Intent intent = new Intent(AppContext.getInstance(), ChooseChannelActivity.class)
                .putExtra("KEY_ROOM_DATA", LiveRoleController.getInstance().myLiveRoles.get(0));
        ChooseChannelActivity activity = Robolectric.buildActivity(ChooseChannelActivity.class, intent).setup().get();
        AppContext.getInstance().currentActivity = activity;

        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.lv_data)).getRefreshableView();
        // Rows: recent title, the recent channel, channel-list title, the room, its channel.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // A RecyclerView creates no child views until it is measured and laid out; with every row
        // fitting from the top, getChildAt indexes follow adapter positions.
        layout(list);
        View recentRow = list.getChildAt(1);
        assertEquals("排位频道", ((TextView) recentRow.findViewById(R.id.tv_name)).getText().toString());
        // The recent channel's live status must read as enabled.
        assertEquals(activity.getString(R.string.str_live_enabled_true), ((TextView) recentRow.findViewById(R.id.tv_status)).getText().toString());

        // Expanding the channel loads its sub-channels.
        list.getChildAt(4).findViewById(R.id.iv_expand).performClick();
        // Expanding adds one row for the single sub-channel, 5 + 1 = 6, placed last at index 5.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        layout(list);
        View subRow = list.getChildAt(5);
        assertEquals("开黑一区", ((TextView) subRow.findViewById(R.id.tv_name)).getText().toString());
        // Clicking the sub-channel stores it as the choice in both the session holder and
        // LiveSettingsStore, with the room id, and starts ParameterConfigActivity.
        subRow.performClick();

        ChannelHistoryModel chosen = ChooseSessionHolder.getInstance().channelHistory;
        assertEquals(sub.cid, chosen.cid);
        assertEquals(room.rid, chosen.roomId);
        assertEquals(sub.cid, LiveSettingsStore.getChannelChoose().cid);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ParameterConfigActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myLiveRoomShowsTheLatestChannelOrNoPermission() {
        // With no recent channel written yet, the screen shows the no-permission layout and text.
        UInfoController.getInstance().uid = "1024";
        Activity empty = Robolectric.buildActivity(MyLiveRoomActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_glive_no_permission).getVisibility());
        assertEquals(empty.getString(R.string.text_anchor_no_permission),
                ((TextView) empty.findViewById(R.id.text_anchor_recruiting)).getText().toString());

        ChannelItem channel = new ChannelItem();
        channel.subid = 4812;
        channel.chname = "开黑频道";
        // Once a recent channel is written, a newly built screen shows the choose card with the
        // room id and the channel name.
        LiveSettingsStore.writeRecentLiveChannel(channel, 361433, "星光房");
        Activity card = Robolectric.buildActivity(MyLiveRoomActivity.class).setup().get();
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_glive_room_choose).getVisibility());
        assertTrue(((TextView) card.findViewById(R.id.text_selected_room)).getText().toString().contains("361433"));
        assertTrue(((TextView) card.findViewById(R.id.text_selected_channel)).getText().toString().contains("开黑频道"));
    }

    private static void layout(RecyclerView list) {
        // Exact 1080×1920 specs give the list a fixed size without attaching it to a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}

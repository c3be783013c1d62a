package com.netease.ccrecordlive.activity.choose;

import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.map;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.reply;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.startServer;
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
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing the room and channel to go live in: the landing page, the room list, the channel list
 * (recent channels with their live status over TCP 6144/70, then the room's channel pages over
 * HTTP) and the "my live room" card.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelChoiceTest {

    private static final String ROLE = "{\"rid\":361433,\"rootcid\":4800,\"name\":\"星光房\",\"priv_ch\":[{\"cid\":4800,\"level\":0}]}";

    private final Map<String, String> replies = map();
    private final Map<String, String> requests = map();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer(replies, requests);
        UInfoController.getInstance().uid = "1024";
        LiveRoleController.getInstance().myLiveRoles.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
        LiveRoleController.getInstance().myLiveRoles.clear();
        ChooseSessionHolder.getInstance().channelHistory = null;
    }

    @Test
    public void withALiveRoleTheLandingPageOpensTheRoomList() throws Exception {
        ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        AppContext.getInstance().currentActivity = activity;
        StateBaseView state = activity.findViewById(R.id.state_view);

        reply(9, 5, "{\"result\":0,\"data\":[" + ROLE + "]}");

        waitFor(() -> activity.getString(R.string.text_anchor_no_selected).contentEquals(state.getDesc().getText()));
        assertEquals(View.VISIBLE, state.getBt().getVisibility());
        state.getBt().performClick();
        assertEquals(ChooseRoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutALiveRoleTheLandingPageSaysSoAndOffersNoWayOn() throws Exception {
        ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        StateBaseView state = activity.findViewById(R.id.state_view);

        reply(9, 5, "{\"result\":0,\"data\":[]}");

        waitFor(() -> activity.getString(R.string.text_anchor_no_permission).contentEquals(state.getDesc().getText()));
        assertEquals(View.GONE, state.getBt().getVisibility());
    }

    @Test
    public void aRoomOfTheListOpensItsChannels() throws Exception {
        LiveRoleController.getInstance().myLiveRoles.add(role());
        ChooseRoomActivity activity = Robolectric.buildActivity(ChooseRoomActivity.class).setup().get();
        AppContext.getInstance().currentActivity = activity;
        ListView list = activity.findViewById(R.id.lv_data);
        shadowOf(list).populateItems();

        assertEquals("361433", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseChannelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(361433, ((LiveRoleModel) next.getSerializableExtra("KEY_ROOM_DATA"))._rid);
    }

    @Test
    public void theChannelListShowsRecentChannelsAndTheRoomsPagesAndAPickGoesToLivePreparation() throws Exception {
        ChannelItem recent = new ChannelItem();
        recent.subid = 4812;
        recent.chname = "开黑频道";
        LiveSettingsStore.writeRecentLiveChannel(recent, 361433, "星光房");
        replies.put("/room/game/topcid/", "{\"data\":{\"total\":1,\"result\":[{\"cid\":4813,\"ch_name\":\"排位频道\",\"has_sub\":0,\"is_live\":0,\"subid\":4813}]}}");

        Intent intent = new Intent(AppContext.getInstance(), ChooseChannelActivity.class).putExtra("KEY_ROOM_DATA", role());
        ChooseChannelActivity activity = Robolectric.buildActivity(ChooseChannelActivity.class, intent).setup().get();
        AppContext.getInstance().currentActivity = activity;
        reply(6144, 70, "{\"result\":0,\"data\":{\"4812\":{\"is_live\":1}}}");

        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.lv_data)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertTrue(requests.get("/room/game/topcid/").contains("roomid=361433"));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Rows: recent title, the recent channel (live), channel-list title, the room, its group.
        View recentRow = list.getChildAt(1);
        assertEquals("开黑频道", ((TextView) recentRow.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(activity.getString(R.string.str_live_enabled_false), ((TextView) recentRow.findViewById(R.id.tv_status)).getText().toString());

        recentRow.performClick();

        ChannelHistoryModel chosen = ChooseSessionHolder.getInstance().channelHistory;
        assertEquals(4812, chosen.cid);
        assertEquals(361433, chosen.roomId);
        assertEquals(4812, LiveSettingsStore.getChannelChoose().cid);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ParameterConfigActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myLiveRoomShowsTheLatestChannelOrNoPermission() {
        Activity empty = Robolectric.buildActivity(MyLiveRoomActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_glive_no_permission).getVisibility());
        assertEquals(empty.getString(R.string.text_anchor_no_permission),
                ((TextView) empty.findViewById(R.id.text_anchor_recruiting)).getText().toString());

        ChannelItem channel = new ChannelItem();
        channel.subid = 4812;
        channel.chname = "开黑频道";
        LiveSettingsStore.writeRecentLiveChannel(channel, 361433, "星光房");
        Activity card = Robolectric.buildActivity(MyLiveRoomActivity.class).setup().get();
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_glive_room_choose).getVisibility());
        assertTrue(((TextView) card.findViewById(R.id.text_selected_room)).getText().toString().contains("361433"));
        assertTrue(((TextView) card.findViewById(R.id.text_selected_channel)).getText().toString().contains("开黑频道"));
    }

    private static LiveRoleModel role() {
        return com.netease.cc.utils.JsonModel.parseObject(ROLE, LiveRoleModel.class);
    }
}

/*
 * Tests the live room screen itself. Each test opens LivingRoomActivity with the inherited
 * openRoom(), then acts through a button, a dialog, an EventBus post or a backend push, and checks
 * what the screen shows. Backend data is seeded first through backend.store, roomApi or the
 * managers. Replies and pushes are handled on other threads and are polled with waitFor, while
 * idle() runs the main looper after clicks that add fragments. Three private helpers support the
 * tests: showCard opens a viewer card, chatLine searches the chat list and firstRow skips list
 * headers.
 */
package com.netease.ccrecordlive.activity.living;

import static com.netease.ccrecordlive.BackendTestSupport.idle;
import static com.netease.ccrecordlive.BackendTestSupport.waitFor;
import static com.netease.ccrecordlive.BackendTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.broadcast.NetworkEvent;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.dialog.BanTimeDialog;
import com.netease.ccrecordlive.activity.living.dialog.SetManagerFailDialog;
import com.netease.ccrecordlive.activity.living.dialog.UserInfoDialog;
import com.netease.ccrecordlive.activity.living.fragment.CMLiveInviteFansDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.HorseStealthModeDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.LandscapeInputDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.MicQueueMgrFragment;
import com.netease.ccrecordlive.activity.living.fragment.RankListDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.RankListFragment;
import com.netease.ccrecordlive.activity.living.fragment.SearchViewerDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.TitleEditDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.UserListAndMicDialogFragment;
import com.netease.ccrecordlive.activity.living.fragment.ViewerListFragment;
import com.netease.ccrecordlive.activity.living.model.chat.MessageModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.chat.AppController;
import com.netease.ccrecordlive.controller.chat.ChatManager;
import com.netease.ccrecordlive.controller.message.ChatBanController;
import com.netease.ccrecordlive.controller.message.RoomManager;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.backend.Store;

/** The live room screen's jobs, each from its button or push, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LivingRoomScreenTest extends LivingRoomTestBase {

    /**
     * Each click flips its icon to the off drawable, and a second click flips it back.
     */
    @Test
    public void videoAndSoundSwitchesFlipTheirIcons() throws Exception {
        LivingRoomActivity room = openRoom();
        ImageView video = room.findViewById(R.id.iv_video_switch);
        ImageView sound = room.findViewById(R.id.iv_sound_switch);
        video.performClick();
        sound.performClick();
        // Compares the resource id the drawable was created from, read through Robolectric's
        // shadow.
        assertEquals(R.drawable.icon_video_switcher_off, shadowOf(video.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_sound_switcher_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        video.performClick();
        assertEquals(R.drawable.icon_video_switcher, shadowOf(video.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chatLineTypedInTheInputBoxShowsInTheChatList() throws Exception {
        LivingRoomActivity room = openRoom();
        // Clicking the input box opens a LandscapeInputDialogFragment; its send button sends the
        // line.
        room.findViewById(R.id.input_msg).performClick();
        idle();
        LandscapeInputDialogFragment input = fragment(room.getSupportFragmentManager(), LandscapeInputDialogFragment.class);
        ((EditText) input.getDialog().findViewById(R.id.input_content)).setText("主播来了");
        input.getDialog().findViewById(R.id.btn_send).performClick();
        ListView chat = room.findViewById(R.id.listview_chat_msg);
        waitFor(() -> chatLine(chat, "主播来了") != null);
        // The line shown in the chat list is attributed to the logged-in anchor's nickname.
        assertEquals(user.nickname, chatLine(chat, "主播来了").nickName);

        // A closed room's chat list takes no more lines.
        closeRoom();
        // The line count is taken after the room is closed, as the baseline for the check below.
        int lines = chat.getAdapter().getCount();
        AtomicBoolean delivered = new AtomicBoolean();
        // This extra handler only signals that the second line was delivered. After that, the list
        // count must be unchanged.
        ChatManager.getInstance().registerHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered.set(true);
            }
        });
        ChatManager.getInstance().sendChatMessage("还在吗");
        waitFor(delivered::get);
        assertEquals(lines, chat.getAdapter().getCount());
    }

    @Test
    public void viewerCardSetsARoomManagerAndBansChat() throws Exception {
        Store.User viewer = backend.store.user(backend.store.addAccount("viewer@example.com", "pw123456"));
        // The anchor joins the queue first, and the test waits until the room knows his anchor
        // role before opening any card.
        MicQueueManager.getInstance().requestQueue(null);
        waitFor(() -> MicQueueManager.getInstance().getMicCount() == 1);
        LivingRoomActivity room = openRoom();
        waitFor(() -> RoomManager.getInstance().isAnchor(user.uid));

        MessageModel model = new MessageModel();
        model.uid = String.valueOf(viewer.uid);
        model.nickName = viewer.nickname;
        // Shows a card for the viewer; its set-manager button must make the viewer a room manager
        // on the server.
        UserInfoDialog card = showCard(room, model);
        card.getDialog().findViewById(R.id.tv_set_home_manager).performClick();
        waitFor(() -> RoomManager.getInstance().isManager(String.valueOf(viewer.uid)));
        // The change comes back as a line in the chat list.
        ListView chat = room.findViewById(R.id.listview_chat_msg);
        waitFor(() -> chat.getAdapter().getCount() > 1);

        card = showCard(room, model);
        card.getDialog().findViewById(R.id.tv_gag).performClick();
        idle();
        // The gag button opens BanTimeDialog, and its yes button accepts the offered ban time.
        BanTimeDialog ban = fragment(room.getSupportFragmentManager(), BanTimeDialog.class);
        ban.getDialog().findViewById(R.id.yes).performClick();
        // isBanned reads the fetched ban list, so the list is fetched after the ban is made.
        ChatBanController.getInstance().fetchBanList();
        waitFor(() -> ChatBanController.getInstance().isBanned(viewer.uid));

        // A sender whose uid is not a number gets a card too; its actions only close it.
        MessageModel guest = new MessageModel();
        guest.uid = "guest";
        card = showCard(room, guest);
        card.getDialog().findViewById(R.id.tv_gag).performClick();
        idle();
        // isAdded false means the card dismissed itself.
        assertFalse(card.isAdded());
    }

    @Test
    public void tooManyRoomManagersShowsItsDialog() throws Exception {
        LivingRoomActivity room = openRoom();
        // Asks for four managers but waits only for the first three. The fourth request is the one
        // expected to be refused and shown as SetManagerFailDialog.
        for (int i = 0; i < 4; i++) {
            int uid = backend.store.user(backend.store.addAccount("m" + i + "@example.com", "pw123456")).uid;
            RoomManager.getInstance().setRoomManager(uid);
            if (i < 3) {
                waitFor(() -> RoomManager.getInstance().isManager(String.valueOf(uid)));
            }
        }
        waitFor(() -> fragment(room.getSupportFragmentManager(), SetManagerFailDialog.class) != null);
    }

    @Test
    public void stealthSenderShowsTheStealthInfo() throws Exception {
        // Sets the stealth flag on the user's backend record before the room opens.
        user.stealth = 1;
        LivingRoomActivity room = openRoom();
        HorseStealthModeDialogFragment.show(user.uid, HorseStealthModeDialogFragment.From.CHAT);
        idle();
        HorseStealthModeDialogFragment dialog = fragment(room.getSupportFragmentManager(), HorseStealthModeDialogFragment.class);
        assertNotNull(dialog);
        TextView title = dialog.getDialog().findViewById(R.id.tv_title);
        // The title is filled in asynchronously, so it is polled.
        waitFor(() -> "神秘人".contentEquals(title.getText()));
    }

    @Test
    public void viewerListAndMicQueueOpenFromTheViewerCount() throws Exception {
        LivingRoomActivity room = openRoom();
        // Joins the queue before the panel opens, so the mic tab has a speaker row to show.
        MicQueueManager.getInstance().requestQueue(null);
        room.findViewById(R.id.layout_viewer_num).performClick();
        idle();
        UserListAndMicDialogFragment dialog = fragment(room.getSupportFragmentManager(), UserListAndMicDialogFragment.class);
        assertNotNull(dialog);
        // The viewer list lives in a child fragment of the dialog, so it is found through the
        // child fragment manager.
        RecyclerView viewers = fragment(dialog.getChildFragmentManager(), ViewerListFragment.class)
                .requireView().findViewById(R.id.recycler_view_user_list);
        waitFor(() -> viewers.getAdapter() != null && viewers.getAdapter().getItemCount() > 0);

        dialog.getDialog().findViewById(R.id.tv_mic_tab).performClick();
        idle();
        MicQueueMgrFragment mic = fragment(dialog.getChildFragmentManager(), MicQueueMgrFragment.class);
        ListView speakers = mic.requireView().findViewById(R.id.listview_speaker);
        waitFor(() -> speakers.getAdapter() != null && speakers.getAdapter().getCount() > 0);
        // Pausing the queue from the panel reaches the room.
        mic.requireView().findViewById(R.id.btn_pause_mic).performClick();
        waitFor(() -> MicQueueManager.getInstance().isPaused);
    }

    @Test
    public void searchedViewerIsAddedToTheMic() throws Exception {
        // The room entry gives the anchor his role in the channel; above 200 he may add to mic.
        com.netease.ccrecordlive.controller.liverole.LiveRoleController.getInstance().currentSubcidRole = 300;
        // Joins the queue, then waits for requestMicDetail to bring the count back to 0. The later
        // count of 1 therefore comes from the add-to-mic action.
        MicQueueManager.getInstance().requestQueue(null);
        waitFor(() -> MicQueueManager.getInstance().getMicCount() == 1);
        MicQueueManager.getInstance().requestMicDetail(null);
        waitFor(() -> MicQueueManager.getInstance().getMicCount() == 0);
        LivingRoomActivity room = openRoom();
        SearchViewerDialogFragment search = new SearchViewerDialogFragment();
        search.show(room.getSupportFragmentManager(), "search");
        idle();
        EditText input = search.getDialog().findViewById(R.id.edit_search_content);
        input.setText(user.nickname);
        // Sends the search IME action, as the keyboard would.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.getDialog().findViewById(R.id.recycler_view_user_list);
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        // Measures and lays out the list at 640 by 640, so the RecyclerView creates its rows;
        // without a layout, getChildAt(0) returns null.
        results.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 640, 640);
        results.getChildAt(0).performClick();
        idle();
        // Tapping a result opens a menu, and the add-to-mic choice is tapped by its label.
        tap(onScreen(room.getString(R.string.txt_game_speaker_mgr_add)));
        waitFor(() -> MicQueueManager.getInstance().getMicCount() == 1);
    }

    /** The room is a landscape screen; the rank dialog closes on a tap on its root beside its content. */
    @Test
    @Config(qualifiers = "land")
    public void rankDialogListsTheContributorsAndClosesOnATapBesideThem() throws Exception {
        // Records a contribution of 520 from the user, so the rank list has his row.
        backend.roomApi.contribute(0, user.uid, 520);
        LivingRoomActivity room = openRoom();
        room.findViewById(R.id.layout_rank).performClick();
        idle();
        assertNotNull(fragment(room.getSupportFragmentManager(), RankListDialogFragment.class));
        RankListFragment daily = fragment(room.getSupportFragmentManager(), RankListFragment.class);
        com.netease.cc.widget.pulltorefresh.PullToRefreshListView list = daily.requireView().findViewById(R.id.listview_rank);
        waitFor(() -> {
            android.widget.ListAdapter rows = list.getRefreshableView().getAdapter();
            // Lists with header views shift the data rows; firstRow gives the index of the first
            // data row.
            return rows != null && rows.getCount() > firstRow(rows)
                    && withText(rows.getView(firstRow(rows), null, list.getRefreshableView()), user.nickname) != null;
        });

        RankListDialogFragment dialog = fragment(room.getSupportFragmentManager(), RankListDialogFragment.class);
        View window = dialog.getDialog().getWindow().getDecorView();
        View content = dialog.requireView().findViewById(R.id.layout_content);
        int[] at = new int[2];
        content.getLocationInWindow(at);
        assertTrue("the content leaves room beside it", content.getWidth() < window.getWidth());
        // Picks a point outside the content. If the content starts at x 200, the point is 100,
        // halfway to the left edge. If it starts at 0 with width 600 in a 1000-wide window, the
        // point is (0 + 600 + 1000) / 2 = 800, right of the content.
        float beside = at[0] > 0 ? at[0] / 2f : (at[0] + content.getWidth() + window.getWidth()) / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and place form one tap on the window's root.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, beside, window.getHeight() / 2f, 0));
        }
        idle();
        assertNull(fragment(room.getSupportFragmentManager(), RankListDialogFragment.class));
    }

    @Test
    public void titleEditKeepsFiltersAndChecksTheTitle() throws Exception {
        LivingRoomActivity room = openRoom();
        room.findViewById(R.id.msg_setting).performClick();
        idle();
        TitleEditDialogFragment dialog = fragment(room.getSupportFragmentManager(), TitleEditDialogFragment.class);
        // Toggling the checkbox writes the join-message setting at once.
        CheckBox join = dialog.getDialog().findViewById(R.id.check_box_join);
        boolean before = join.isChecked();
        join.performClick();
        assertEquals(!before, UserSettings.isMsgEnterRoom());

        EditText title = dialog.getDialog().findViewById(R.id.edit_text_title);
        // The keyboard closing before any edit sends nothing; the edit after it is still checked.
        dialog.onHideSoftInput();
        title.setText("代练上分");
        dialog.onHideSoftInput();
        // The invalid title is reported by a toast, and the filtered word is removed from the
        // field.
        waitFor(() -> room.getString(R.string.title_un_validate_ed_title).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(title.getText().toString().contains("代练"));
    }

    @Test
    public void invitingFansSendsAndClosesTheDialog() throws Exception {
        LivingRoomActivity room = openRoom();
        // The invite button works only once the fans-group manager knows some invites are left.
        waitFor(() -> com.netease.ccrecordlive.controller.fans.FansGroupManager.getInstance().leftInviteTimes > 0);
        room.findViewById(R.id.invite_fans).performClick();
        idle();
        CMLiveInviteFansDialogFragment dialog = fragment(room.getSupportFragmentManager(), CMLiveInviteFansDialogFragment.class);
        dialog.getDialog().findViewById(R.id.btn_gmlive_invite_fans).performClick();
        // The dialog closing is the sign the invite was sent.
        waitFor(() -> fragment(room.getSupportFragmentManager(), CMLiveInviteFansDialogFragment.class) == null);
        assertEquals(room.getString(R.string.text_fans_invite_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countersShowViewersAndFans() throws Exception {
        LivingRoomActivity room = openRoom();
        // Below five valid viewers the duration widget shows their number.
        backend.pushToUser(user.uid, 6144, 10, new JSONObject().put("result", 0).put("usercount", "3"));
        TextView duration = room.findViewById(R.id.txt_cur_live_duration);
        waitFor(() -> "有效观众:3".contentEquals(duration.getText()));
        // 123456 viewers is shown as 12 in units of ten thousand (123456 / 10000 = 12.3456, with
        // no fraction shown).
        backend.pushToUser(user.uid, 6144, 10, new JSONObject().put("result", 0).put("usercount", "123456"));
        // Push 6144/59 carries the follower count for the anchor's uid.
        backend.pushToUser(user.uid, 6144, 59, new JSONObject().put("result", 0)
                .put("uid", String.valueOf(user.uid)).put("follower_num", "88"));
        TextView viewers = room.findViewById(R.id.tv_viewer_num);
        TextView fans = room.findViewById(R.id.tv_follow_num);
        waitFor(() -> "观众 12万".contentEquals(viewers.getText()) && fans.getText().toString().contains("88"));
    }

    @Test
    public void resumeBringsTipsBannerWishAndGuide() throws Exception {
        // Seeds a play tip, a big plugin and a wish, each of which the room shows on resume.
        backend.roomApi.playTips.add(new JSONObject().put("module_id", "room_bottom_play_tip_more")
                .put("bubble_id", "b1").put("msg", "一起玩吧").put("show_time", 5).put("orientation", ""));
        backend.roomApi.bigPlugins.put("65001", new JSONObject().put("img", backend.httpBaseUrl() + "/p.png")
                .put("open_link", backend.httpBaseUrl() + "/plugin"));
        backend.roomApi.wishes.put(user.uid, 1);
        // The first-time manager guide flag makes the guide overlay visible on resume.
        AppSettings.setRoomManagerFirstGuide(true);
        LivingRoomActivity room = openRoom();
        // Sends resume to the room's controllers directly.
        room.getRoomControllerManager().dispatchResume();
        idle();
        assertEquals(View.VISIBLE, room.findViewById(R.id.room_manager_guide_bg).getVisibility());
        waitFor(() -> room.findViewById(R.id.clBigPlugin).getVisibility() == View.VISIBLE);
        waitFor(() -> ((com.netease.ccrecordlive.activity.living.roomcontroller.controllers.WishPlayController)
                room.getRoomControllerManager().getController("roomcontroller.WishPlayController")).isWishEffectActive());
        // The shown tip is reported, so the server drops it.
        waitFor(() -> backend.roomApi.playTips.isEmpty());
    }

    @Test
    public void webEntriesOpenTheirPages() throws Exception {
        LivingRoomActivity room = openRoom();
        room.findViewById(R.id.guess).performClick();
        idle();
        assertNotNull(fragment(room.getSupportFragmentManager(), com.netease.cc.common.dialog.AttentionWebDialogFragment.class));
        room.findViewById(R.id.tv_play).performClick();
        idle();
        assertNotNull(fragment(room.getSupportFragmentManager(), com.netease.cc.common.dialog.JsWebDialogFragment.class));
    }

    @Test
    public void kickedFromTheChannelShowsTheErrorDialog() throws Exception {
        LivingRoomActivity room = openRoom();
        // Push 6144/30 must show the kicked-out error dialog with its text.
        backend.pushToUser(user.uid, 6144, 30, new JSONObject().put("result", 0));
        String text = room.getString(R.string.tip_error_kick_out_channel);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
    }

    @Test
    public void networkTypeChangeShowsATip() throws Exception {
        LivingRoomActivity room = openRoom();
        // From Wi-Fi (1) to mobile data (0).
        EventBus.getDefault().post(new NetworkEvent(1, 0, 1));
        idle();
        // Posting the NetworkEvent on EventBus is enough for the room to show its toast.
        assertEquals(room.getString(R.string.tip_network_changed_to_mobile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensTheChannelSheet() throws Exception {
        LivingRoomActivity room = openRoom();
        room.findViewById(R.id.share).performClick();
        idle();
        assertNotNull(fragment(room.getSupportFragmentManager(), com.netease.cc.share.fragment.ShareChannelDialogFragment.class));
    }

    @Test
    public void gameAccountEntryShowsAndOpensItsPage() throws Exception {
        LivingRoomActivity room = openRoom();
        View entry = room.findViewById(R.id.layout_game_info_detail);
        View redPoint = room.findViewById(R.id.red_point_game_info);
        // The entry and its red point both appear asynchronously; opening the page must hide the
        // red point.
        waitFor(() -> entry.getVisibility() == View.VISIBLE && redPoint.getVisibility() == View.VISIBLE);
        entry.performClick();
        idle();
        assertNotNull(fragment(room.getSupportFragmentManager(), com.netease.cc.common.dialog.JsWebDialogFragment.class));
        assertEquals(View.GONE, redPoint.getVisibility());
    }

    @Test
    public void pageAskedPopUpOpensOverTheRoom() throws Exception {
        LivingRoomActivity room = openRoom();
        com.netease.ccrecordlive.js.model.ActConfigJsonModel ask = new com.netease.ccrecordlive.js.model.ActConfigJsonModel();
        ask.setLink_url(backend.httpBaseUrl() + "/act");
        // Any ActConfigJsonModel posted on EventBus with a link asks the room to open that page
        // over itself.
        EventBus.getDefault().post(ask);
        idle();
        assertNotNull(fragment(room.getSupportFragmentManager(), com.netease.cc.common.dialog.JsWebDialogFragment.class));
    }

    @Test
    public void floatWindowShowsTheViewerCountAndGoesWithItsService() throws Exception {
        // The float window is tied to the service's lifetime: it is shown while the service runs
        // and checked as gone after destroy.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent intent = new android.content.Intent(app,
                com.netease.ccrecordlive.activity.living.service.LivingToolFloatWindowService.class)
                .putExtra("key_has_float_window_permission", true).putExtra("key_channel_user_num", "7");
        org.robolectric.android.controller.ServiceController<com.netease.ccrecordlive.activity.living.service.LivingToolFloatWindowService> service =
                org.robolectric.Robolectric.buildService(com.netease.ccrecordlive.activity.living.service.LivingToolFloatWindowService.class, intent)
                        .create().startCommand(0, 1);
        try {
            // Shown only after the service has been created and started.
            com.netease.ccrecordlive.activity.living.helper.LivingToolFloatWindowManager.showFloatWindow(app, intent);
            idle();
            assertTrue(com.netease.ccrecordlive.activity.living.helper.LivingToolFloatWindowManager.isFloatShowing());
            TextView count = com.netease.ccrecordlive.activity.living.helper.LivingToolFloatWindowManager.getFloatView()
                    .findViewById(R.id.tv_toolbar_viewer_num);
            // The room's own count (the backend's, dispatched to the window) may follow the start's.
            assertTrue(count.getText().toString(), count.getText().toString().matches("观众 \\d+"));
        } finally {
            // Destroying the service must remove the window, which the assertion after the finally
            // block checks.
            service.destroy();
        }
        assertFalse(com.netease.ccrecordlive.activity.living.helper.LivingToolFloatWindowManager.isFloatShowing());
    }

    /**
     * Shows a UserInfoDialog for the model under the tag "card" and runs the looper, so the dialog
     * exists before it is returned. Each call adds a new card under the same tag.
     */
    private static UserInfoDialog showCard(LivingRoomActivity room, MessageModel model) throws InterruptedException {
        UserInfoDialog card = UserInfoDialog.newInstance(model);
        card.show(room.getSupportFragmentManager(), "card");
        idle();
        return card;
    }

    /** The first row of the adapter that is not a header. */
    private static int firstRow(android.widget.ListAdapter rows) {
        // A HeaderViewListAdapter lists its headers first, so the header count is the index of the
        // first data row. Any other adapter starts at 0.
        return rows instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) rows).getHeadersCount() : 0;
    }

    /**
     * Scans the adapter for a MessageModel whose chatContent equals the text exactly. It returns
     * null when none matches, which waitFor treats as not yet.
     */
    private static MessageModel chatLine(ListView chat, String text) {
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            Object item = chat.getAdapter().getItem(i);
            if (item instanceof MessageModel && text.equals(((MessageModel) item).chatContent)) {
                return (MessageModel) item;
            }
        }
        return null;
    }
}

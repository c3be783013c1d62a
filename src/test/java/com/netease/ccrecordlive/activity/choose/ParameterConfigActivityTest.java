package com.netease.ccrecordlive.activity.choose;

import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.map;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.reply;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.startServer;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.widget.VerTxtLoopView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.netease.cc.utils.jwt.JwtTokenManager;
import com.netease.cclive.projectionscreen.service.ScreenLiveService;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.ChannelHistoryModel;
import com.netease.ccrecordlive.activity.choose.model.Model2LivingRoom;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.holder.ObjectIntHolder;
import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The live preparation screen: the start tap checks the title with the word filter first. */
@RunWith(RobolectricTestRunner.class)
public class ParameterConfigActivityTest {

    private static final String WORD_FILTER = "/v1/wordfilterapi/check_regex_by_uid";
    private static final String CREATE_ROOM = "/v1/mliveroom/create";
    private static final String GAMES = "/v1/mgamelivetool/kbapp/games";
    private static final String NEWS = "/v1/mgamelivetool/news";

    private final Map<String, String> replies = map();
    private final Map<String, String> requests = map();
    private final List<ObjectIntHolder> steps = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ActivityController<ParameterConfigActivity> controller;

    @Subscribe
    public void onEvent(ObjectIntHolder holder) {
        steps.add(holder);
    }

    @Before
    public void setUp() throws Exception {
        replies.put(GAMES, "{\"code\":\"ok\",\"data\":{\"cate_type\":0,\"list\":["
                + "{\"icon\":\"\",\"gametype\":\"1001\",\"name\":\"王者荣耀\"},{\"icon\":\"\",\"gametype\":\"1002\",\"name\":\"和平精英\"},"
                + "{\"icon\":\"\",\"gametype\":\"1003\",\"name\":\"原神\"},{\"icon\":\"\",\"gametype\":\"1004\",\"name\":\"蛋仔派对\"},"
                + "{\"icon\":\"\",\"gametype\":\"1005\",\"name\":\"金铲铲之战\"}]}}");
        replies.put(NEWS, "{\"code\":\"OK\",\"data\":{\"news\":[{\"title\":\"新赛季开播指南\",\"jump_link\":\"http://127.0.0.1/news/1\"}]}}");
        server = startServer(replies, requests);
        UInfoController.getInstance().uid = "1024";
        UserSettings.setLoginState(true);
        AppSettings.setKeyFlagEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The screen binds the projection service; the host hands it the service's own binder.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), ScreenLiveService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                bind.getComponent(), Robolectric.setupService(ScreenLiveService.class).onBind(bind));
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(ParameterConfigActivity.class).setup();
        AppContext.getInstance().currentActivity = controller.get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        JwtTokenManager.jwt = null;
        ChooseSessionHolder.getInstance().channelHistory = null;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop(0);
    }

    @Test
    public void aTitleTheFilterRejectsIsRefused() throws Exception {
        replies.put(WORD_FILTER, "{\"data\":{\"id\":\"\"}}");

        startWithTitle("违规的标题");

        waitFor(() -> AppContextText().equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(steps.stream().anyMatch(h -> h.number == 7));
    }

    @Test
    public void anAcceptedTitleGoesOnToRoomEntry() throws Exception {
        replies.put(WORD_FILTER, "{\"data\":{\"id\":\"42\"}}");

        startWithTitle("今晚上分");

        waitFor(() -> steps.stream().anyMatch(h -> h.number == 7));
        String sent = URLDecoder.decode(requests.get(WORD_FILTER), "UTF-8");
        assertTrue(sent, sent.contains("content=今晚上分"));
        assertTrue(sent, sent.contains("channel=4"));
        assertTrue(sent, sent.contains("uid=1024"));
    }

    @Test
    public void withoutALiveRoleARoomIsCreatedAndAFailedCreationOffersARetry() throws Exception {
        JwtTokenManager.jwt = "jwt-1024";
        replies.put(WORD_FILTER, "{\"data\":{\"id\":\"42\"}}");
        replies.put(CREATE_ROOM, "{\"code\":\"ROOM_ERROR\"}");
        ParameterConfigActivity activity = controller.get();
        View retryPanel = activity.findViewById(R.id.layout_room_err);

        startWithTitle("今晚上分");
        waitFor(() -> steps.stream().anyMatch(h -> h.number == 7));
        Thread.sleep(200);
        reply(9, 5, "{\"result\":0,\"data\":[]}");

        waitFor(() -> retryPanel.isShown());
        assertTrue(requests.get(CREATE_ROOM).contains("\"uid\":\"1024\""));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_root).getVisibility());

        replies.put(CREATE_ROOM, "{\"code\":\"OK\",\"data\":{\"roomid\":361433,\"rootcid\":4800,\"roomname\":\"新房间\"}}");
        activity.findViewById(R.id.btn_retry_create).performClick();

        waitFor(() -> ChooseSessionHolder.getInstance().channelHistory != null
                && ChooseSessionHolder.getInstance().channelHistory.roomId == 361433);
        assertEquals(4800, ChooseSessionHolder.getInstance().channelHistory.cid);
        assertFalse(retryPanel.isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_root).getVisibility());
    }

    @Test
    public void theHotCategoriesComeFromTheServerAndAPickFetchesItsNews() throws Exception {
        ParameterConfigActivity activity = controller.get();
        RecyclerView categories = activity.findViewById(R.id.ry_hot_category);
        VerTxtLoopView news = activity.findViewById(R.id.news_view);

        // Four categories and the "more" cell; the first is chosen and its news is shown.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 5);
        assertEquals("1001", ChooseSessionHolder.getInstance().selectedCategory.gametype);
        waitFor(() -> "新赛季开播指南".contentEquals(news.getText()));
        assertTrue(requests.get(NEWS).contains("gametype=1001"));

        categories.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1080, 600);
        categories.getChildAt(1).performClick();

        assertEquals("1002", ChooseSessionHolder.getInstance().selectedCategory.gametype);
        waitFor(() -> requests.get(NEWS).contains("gametype=1002"));
    }

    @Test
    public void aChosenChannelWithLiveAuthorityHandsOffToTheLiveRoom() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ChannelHistoryModel channel = new ChannelHistoryModel();
        channel.roomId = 361433;
        channel.cid = 4812;
        channel.rootCid = 4800;
        channel.channelName = "开黑频道";
        LiveSettingsStore.setChannelChoose(channel);
        ChooseSessionHolder.getInstance().channelHistory = channel;
        LiveRoleController.getInstance().initRoomController();
        replies.put(WORD_FILTER, "{\"data\":{\"id\":\"42\"}}");
        waitFor(() -> ChooseSessionHolder.getInstance().selectedCategory != null);

        startWithTitle("今晚上分");
        waitFor(() -> steps.stream().anyMatch(h -> h.number == 7));
        settle();
        reply(9, 5, "{\"result\":0,\"data\":[{\"rid\":361433,\"rootcid\":4800,\"name\":\"星光房\"}]}");
        settle();
        reply(6144, 50, "{\"result\":0,\"data\":{\"new_app_id\":0,\"roomID\":361433}}");
        settle();
        reply(512, 1, "{\"result\":0,\"roomId\":361433,\"subcid\":4812,\"role_in_current_subcid\":\"500\"}");
        waitFor(() -> AppContext.getInstance().lastLoginResult == 361433);
        settle();
        reply(0x1800, 0x0f, "{\"result\":0,\"status\":1,\"mobileurl\":\"\",\"ccid\":0}");
        settle();
        reply(513, 2, "{\"result\":0,\"cid\":4812,\"props\":{\"262162\":1}}");
        settle();
        reply(0x0205, 17, "{\"result\":0,\"is_block\":0,\"is_paused\":1}");

        // The free-mic confirmation ("放麦" state) asks before going live.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder()).indexOf("放麦") >= 0);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开播");

        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent live = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(live);
        assertEquals(LivingRoomActivity.class.getName(), live.getComponent().getClassName());
        Model2LivingRoom model = (Model2LivingRoom) live.getSerializableExtra("key_parameter_config_model");
        assertEquals("今晚上分", model.title);
        assertEquals(4812, model.channalId);
        assertEquals(ChooseSessionHolder.getInstance().quality, model.quality);
    }

    /** Lets background replies and main-thread steps run for a moment. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private void startWithTitle(String title) {
        ParameterConfigActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_room_title)).setText(title);
        activity.findViewById(R.id.btn_start).performClick();
    }

    private static String AppContextText() {
        return AppContext.getInstance().getString(R.string.title_un_validate);
    }
}

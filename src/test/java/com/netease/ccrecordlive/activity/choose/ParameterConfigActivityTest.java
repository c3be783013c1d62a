package com.netease.ccrecordlive.activity.choose;

import static com.netease.ccrecordlive.BackendTestSupport.withText;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.login;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.newUser;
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

import com.netease.cclive.projectionscreen.service.ScreenLiveService;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.Model2LivingRoom;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.holder.ObjectIntHolder;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;
import standin.backend.ChooseApi;
import standin.backend.Store;

/**
 * The live preparation screen of a new user against the backend stand-in: the start tap checks
 * the title with the word filter, creates the user's room, enters it and hands off to the live
 * room; the hot categories and their news; the scan icon.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterConfigActivityTest {

    private final List<ObjectIntHolder> steps = new CopyOnWriteArrayList<>();
    private Backend backend;
    private Store.User user;
    private ActivityController<ParameterConfigActivity> controller;

    @Subscribe
    public void onEvent(ObjectIntHolder holder) {
        steps.add(holder);
    }

    @Before
    public void setUp() throws Exception {
        backend = ChooseTestSupport.startBackend();
        user = newUser(backend, "anchor@example.com");
        login(user);
        AppSettings.setKeyFlagEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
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
        ChooseSessionHolder.getInstance().channelHistory = null;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ChooseTestSupport.stop(backend);
    }

    @Test
    public void aTitleTheFilterRejectsIsRefused() throws Exception {
        startWithTitle("赌博大赛");

        waitFor(() -> AppContext.getInstance().getString(R.string.title_un_validate).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(steps.stream().anyMatch(h -> h.number == 7));
        assertTrue(backend.chooseApi.rooms.isEmpty());
    }

    @Test
    public void aNewUsersStartCreatesTheRoomEntersItAndHandsOffToTheLiveRoom() throws Exception {
        waitFor(() -> ChooseSessionHolder.getInstance().selectedCategory != null);

        startWithTitle("今晚上分");

        // The free-mic confirmation ("放麦" state) asks before going live.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder()).indexOf("放麦") >= 0);
        ChooseApi.Room room = backend.chooseApi.rooms.values().iterator().next();
        assertEquals(user.uid, room.owner);
        assertEquals(room.rid, AppContext.getInstance().lastLoginResult);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开播").performClick();

        Intent live = started(LivingRoomActivity.class);
        Model2LivingRoom model = (Model2LivingRoom) live.getSerializableExtra("key_parameter_config_model");
        assertEquals("今晚上分", model.title);
        assertEquals(room.rid, model.roomId);
        assertEquals(room.root.cid, model.channalId);
        assertEquals(ChooseSessionHolder.getInstance().quality, model.quality);
    }

    @Test
    public void aFailedRoomCreationOffersARetry() throws Exception {
        backend.chooseApi.roomServiceDown = true;
        ParameterConfigActivity activity = controller.get();
        View retryPanel = activity.findViewById(R.id.layout_room_err);

        startWithTitle("今晚上分");

        waitFor(retryPanel::isShown);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_root).getVisibility());

        backend.chooseApi.roomServiceDown = false;
        activity.findViewById(R.id.btn_retry_create).performClick();

        waitFor(() -> ChooseSessionHolder.getInstance().channelHistory != null
                && ChooseSessionHolder.getInstance().channelHistory.roomId != 0);
        ChooseApi.Room room = backend.chooseApi.rooms.values().iterator().next();
        assertEquals(room.rid, ChooseSessionHolder.getInstance().channelHistory.roomId);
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

        categories.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1080, 600);
        categories.getChildAt(1).performClick();

        // The second game has no news: the ticker is hidden.
        assertEquals("1002", ChooseSessionHolder.getInstance().selectedCategory.gametype);
        waitFor(() -> activity.findViewById(R.id.layout_news).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theScanIconOpensTheScanner() {
        controller.get().findViewById(R.id.ic_scan).performClick();

        assertEquals(ScanActivity.class.getName(), started(ScanActivity.class).getComponent().getClassName());
    }

    /** The last started activity of that class (the login also starts screens). */
    private static Intent started(Class<?> type) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        assertNotNull(type.getName(), found);
        return found;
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

    private void startWithTitle(String title) throws InterruptedException {
        // Once login's contract check is back, the user is one who has signed the anchor contract
        // (the agreement dialog is the real-name tests' part).
        waitFor(() -> !AppSettings.isSignedSignAgreement());
        AppSettings.setSignedSignAgreement(true);
        ParameterConfigActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_room_title)).setText(title);
        activity.findViewById(R.id.btn_start).performClick();
    }
}

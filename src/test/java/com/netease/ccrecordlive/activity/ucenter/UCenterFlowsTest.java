package com.netease.ccrecordlive.activity.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.base.activity.BannerActivity;
import com.netease.cc.common.widget.cropimage.CropImageActivity;
import com.netease.ccrecordlive.activity.albums.activity.AlbumActivity;
import com.netease.ccrecordlive.activity.albums.model.Photo;
import com.netease.ccrecordlive.activity.message.MessageCenterActivity;
import com.netease.ccrecordlive.activity.ucenter.adapter.SettingsBaseAdapter;
import com.netease.ccrecordlive.controller.message.MessageListManager;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowActivity;

import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.activity.ucenter.privacy.PrivacyActivity;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.loginapi.URSClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * The user-centre screens of a logged-in user against the backend stand-in: the nickname edit
 * (saved, an empty or blocked one refused), the avatar from the album (crop, upload, save), the
 * message centre, and the about page leading to the legal documents.
 */
@RunWith(RobolectricTestRunner.class)
public class UCenterFlowsTest {

    private Backend backend;
    private Store.User user;
    private final List<ActivityController<?>> screens = new ArrayList<>();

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

        user = backend.store.addAccount("someone@example.com", "pw123456").user;
        MailLoginActivity login = open(MailLoginActivity.class, MailLoginActivity.createIntent(app)).get();
        ((CustomLoginInputView) login.findViewById(R.id.input_username)).getEditText().setText("someone@example.com");
        ((CustomLoginInputView) login.findViewById(R.id.input_password)).getEditText().setText("pw123456");
        login.findViewById(R.id.txt_submit).performClick();
        waitFor(() -> LoginManager.getInstance().isLoggedIn() && UInfoController.getInstance().userDetailInfo != null);
        if (user == null) {
            user = backend.store.account("someone@example.com", false).user;
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        LoginManager.getInstance().logout();
        UInfoController.getInstance().userDetailInfo = null;
        TcpClient.getInstance().close();
        backend.stop();
    }

    @Test
    public void nicknameIsSaved() throws Exception {
        NicknameEditActivity screen = open(NicknameEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NicknameEditActivity.class)).get();
        EditText input = screen.findViewById(R.id.et_nickname);
        assertEquals(UInfoController.getInstance().userDetailInfo.nickname, input.getText().toString());
        input.setText("新昵称");
        idle();
        screen.findViewById(R.id.right_button).performClick();

        waitFor(screen::isFinishing);
        assertEquals("新昵称", user.nickname);
        waitFor(() -> "新昵称".equals(UInfoController.getInstance().userDetailInfo.nickname));
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        String before = user.nickname;
        NicknameEditActivity screen = open(NicknameEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NicknameEditActivity.class)).get();
        ((EditText) screen.findViewById(R.id.et_nickname)).setText("  ");
        idle();
        screen.findViewById(R.id.right_button).performClick();
        Thread.sleep(300);
        idle();

        assertTrue(!screen.isFinishing());
        assertEquals(before, user.nickname);
    }

    @Test
    public void blockedNicknameKeepsTheScreen() throws Exception {
        String before = user.nickname;
        NicknameEditActivity screen = open(NicknameEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NicknameEditActivity.class)).get();
        ((EditText) screen.findViewById(R.id.et_nickname)).setText("官方号");
        idle();
        screen.findViewById(R.id.right_button).performClick();
        Thread.sleep(500);
        idle();

        assertTrue(!screen.isFinishing());
        assertEquals(before, user.nickname);
    }

    @Test
    public void aboutLeadsToTheLegalDocuments() throws Exception {
        AboutActivity about = open(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).get();
        about.findViewById(R.id.layout2).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());

        PrivacyActivity privacy = open(PrivacyActivity.class, next).get();
        privacy.findViewById(R.id.privacy_layout1).performClick();
        Intent page = shadowOf(privacy).getNextStartedActivity();
        assertNotNull(page);
        assertTrue(String.valueOf(page.getExtras()).contains(ServerUrls.agreementBaseUrl));
    }

    @Test
    public void avatarIsChangedFromTheAlbum() throws Exception {
        ProfileEditActivity screen = open(ProfileEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)).get();
        RecyclerView list = screen.findViewById(R.id.setting_list);
        SettingsBaseAdapter rows = (SettingsBaseAdapter) list.getAdapter();
        list.findViewHolderForAdapterPosition(rows.findPositionByType(7)).itemView.performClick();
        idle();
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.main_container);
        DialogFragment menu = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("avatar_menu");
        menu.getDialog().findViewById(R.id.btn_album).performClick();
        idle();

        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo photo = new Photo(picture.getPath(), Uri.fromFile(picture), picture.length(), 0);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selected_photo", photo));
        idle();

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropScreen = open(CropImageActivity.class, crop.intent).get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);

        waitFor(() -> user.purl.endsWith(".jpg"));
        assertTrue(user.purl.startsWith(backend.httpBaseUrl() + "/msdk/files/"));
    }

    @Test
    public void messageCentreShowsAPushedMessage() throws Exception {
        MessageListManager.getInstance().saveMessage("PA7", 15, "周末活动开始了", System.currentTimeMillis(),
                "游戏助手", "游戏助手", "7", true);
        MessageListManager.getInstance().saveMessage("SYS1", 1, "系统通知", System.currentTimeMillis(),
                "系统", "系统", "0", true);
        MessageCenterActivity screen = open(MessageCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class)).get();
        ListView list = screen.findViewById(R.id.lv_message_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());

        // A message of another type opens nothing (and does not crash).
        int other = MessageListManager.getInstance().items.get(0).messageType == 1 ? 0 : 1;
        int assistant = 1 - other;
        list.getAdapter().getView(other, null, list).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.getAdapter().getView(assistant, null, list).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(String.format(ServerUrls.gameAssistantUrl, "7"), page.getStringExtra("linkurl"));
        waitFor(() -> MessageListManager.getInstance().getTotalUnreadCount() == 1);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle();
        return controller;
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

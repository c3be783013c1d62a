/*
 * Exercises the user-centre screens of a user logged in by LoggedInTestBase. Each test opens an
 * activity with open, taps rows, buttons and dialogs, and checks the started intent, the text on
 * screen, the backend's user record or the shared managers. Settings rows are found by their
 * SettingAction: row lays the RecyclerView out on a 720 by 20000 area so rows get view holders,
 * positionOf maps an action to its adapter index, and valueOf reads the row's value text. Results
 * that go through the backend are polled with waitFor; refusals are checked after a fixed sleep
 * and idle, since there is no change to wait for.
 */
package com.netease.ccrecordlive.activity.ucenter;

import static com.netease.ccrecordlive.BackendTestSupport.idle;
import static com.netease.ccrecordlive.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import com.netease.cc.utils.ConfigManager;
import com.netease.cc.utils.DebugUtil;
import com.netease.ccrecordlive.activity.choose.launcher.UCenterLauncher;
import com.netease.ccrecordlive.activity.login.credential.CredentialStore;
import com.netease.ccrecordlive.activity.living.model.fans.GroupModel;
import com.netease.ccrecordlive.activity.login.LoginActivity;
import com.netease.ccrecordlive.activity.ucenter.adapter.UCenterSettingsAdapter;
import com.netease.ccrecordlive.activity.ucenter.fragment.FansGroupVerifyDialogFragment;
import com.netease.ccrecordlive.activity.ucenter.model.SettingAction;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;
import com.netease.ccrecordlive.constants.CcDirectories;
import com.netease.ccrecordlive.controller.fans.FansGroupManager;
import com.netease.ccrecordlive.controller.message.MessageListItem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.privacy.PrivacyActivity;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.js.WebViewJavascriptBridge;
import com.netease.ccrecordlive.BackendTestSupport;
import com.netease.ccrecordlive.LoggedInTestBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The user-centre screens of a logged-in user against the backend stand-in: the home list, log
 * out, cache size and clear, the auto-playback switch, the update check, the fans-group setting,
 * the profile edit, the nickname edit (saved, an empty or blocked one refused), the avatar from the
 * album (crop, upload, save), the binding games, the join request, the sign-up union page, the
 * about page leading to the legal documents, the user agreement, the guild and live-data rows the
 * server's settings show after login, cancelling the account from its page, the feedback types,
 * the debug dialog and the message centre with a pushed message.
 */
@RunWith(RobolectricTestRunner.class)
public class UCenterFlowsTest extends LoggedInTestBase {

    @Test
    public void nicknameIsSaved() throws Exception {
        NicknameEditActivity screen = open(NicknameEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NicknameEditActivity.class)).get();
        EditText input = screen.findViewById(R.id.et_nickname);
        // The field starts with the nickname cached in UInfoController.
        assertEquals(UInfoController.getInstance().userDetailInfo.nickname, input.getText().toString());
        input.setText("新昵称");
        // Runs pending main-thread work from the text change before the save button is tapped.
        idle();
        screen.findViewById(R.id.right_button).performClick();

        // A successful save finishes the screen. The backend user has the new name at once, while
        // the cached detail info catches up later and is polled.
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
        // No change is expected, so there is nothing to poll: the test sleeps 300 ms, idles, then
        // checks that the screen stayed open and the backend name is unchanged. Text made only of
        // spaces counts as empty.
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
        // The backend refuses this name. The 500 ms pause, longer than in the empty case, gives
        // its reply time to arrive before the checks.
        Thread.sleep(500);
        idle();

        assertTrue(!screen.isFinishing());
        assertEquals(before, user.nickname);
    }

    @Test
    public void aboutLeadsToTheLegalDocuments() throws Exception {
        AboutActivity about = open(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).get();
        // The layout2 row leads to PrivacyActivity; the recorded intent is then used to open that
        // screen itself.
        about.findViewById(R.id.layout2).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());

        PrivacyActivity privacy = open(PrivacyActivity.class, next).get();
        privacy.findViewById(R.id.privacy_layout1).performClick();
        Intent page = shadowOf(privacy).getNextStartedActivity();
        assertNotNull(page);
        // Searches the string form of the whole extras bundle, so the test holds whatever key
        // carries the agreement URL.
        assertTrue(String.valueOf(page.getExtras()).contains(ServerUrls.agreementBaseUrl));
    }

    @Test
    public void avatarIsChangedFromTheAlbum() throws Exception {
        ProfileEditActivity screen = open(ProfileEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)).get();
        RecyclerView list = screen.findViewById(R.id.setting_list);
        SettingsBaseAdapter rows = (SettingsBaseAdapter) list.getAdapter();
        // The row of type 7 is the one whose tap shows the avatar_menu dialog, hosted in the child
        // fragment manager of the page in main_container.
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
        // The album result is a Photo under selected_photo, and the screen answers it by starting
        // CropImageActivity for a result.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selected_photo", photo));
        idle();

        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Running the crop screen shows it sets RESULT_OK; its result is then delivered to the
        // profile screen by hand with no data intent.
        CropImageActivity cropScreen = open(CropImageActivity.class, crop.intent).get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The cropped image is uploaded and saved as the avatar, so the user's purl becomes a .jpg
        // under the backend's /msdk/files/.
        waitFor(() -> user.purl.endsWith(".jpg"));
        assertTrue(user.purl.startsWith(backend.httpBaseUrl() + "/msdk/files/"));
    }

    @Test
    public void messageCentreShowsAPushedMessage() throws Exception {
        // The stand-in's welcome arrives after login; a push reaches the list at any time.
        waitFor(() -> MessageListManager.getInstance().items.size() == 1);
        // The push carries one message from account 9. It becomes the second item and is found
        // below by the messageId PA9.
        backend.pushToUser(user.uid, 6144, 150, new JSONObject().put("msgs", new JSONArray().put(new JSONObject()
                .put("account_id", 9).put("name", "活动助手").put("content", "周末活动开始了"))));
        waitFor(() -> MessageListManager.getInstance().items.size() == 2);
        // A locally saved message of type 1 brings the list to three items.
        MessageListManager.getInstance().saveMessage("SYS1", 1, "系统通知", System.currentTimeMillis(),
                "系统", "系统", "0", true);
        MessageCenterActivity screen = open(MessageCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class)).get();
        ListView list = screen.findViewById(R.id.lv_message_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, list.getVisibility());

        // A message of another type opens nothing (and does not crash).
        List<MessageListItem> items = MessageListManager.getInstance().items;
        // Each index keeps the last match. If nothing matches, it stays -1 and getView fails.
        int other = -1;
        int pushed = -1;
        for (int i = 0; i < items.size(); i++) {
            other = items.get(i).messageType == 1 ? i : other;
            pushed = "PA9".equals(items.get(i).messageId) ? i : pushed;
        }
        // Building the row with getView and clicking it runs the row's click handling without a
        // laid-out list.
        list.getAdapter().getView(other, null, list).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.getAdapter().getView(pushed, null, list).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), page.getComponent().getClassName());
        // The pushed message opens BannerActivity with gameAssistantUrl formatted with the account
        // id 9.
        assertEquals(String.format(ServerUrls.gameAssistantUrl, "9"), page.getStringExtra("linkurl"));
        // After these clicks the unread total settles at 2 of the three items.
        waitFor(() -> MessageListManager.getInstance().getTotalUnreadCount() == 2);
    }

    @Test
    public void userCentreShowsTheProfileAndSettings() throws Exception {
        UCenterActivity screen = openUserCentre();
        RecyclerView list = screen.findViewById(R.id.setting_list);
        // Position 0 is the header with the user's nickname; the fan-group row follows it, and
        // log-out comes after clear-cache.
        assertEquals(user.nickname, ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.user_nick)).getText().toString());
        assertTrue(positionOf(screen, SettingAction.MY_FAN_GROUP) > 0);
        assertTrue(positionOf(screen, SettingAction.LOGOUT) > positionOf(screen, SettingAction.CLEAR_CACHE));
        // The title bar's right button opens ProfileEditActivity.
        screen.findViewById(R.id.right_button).performClick();
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        UCenterActivity screen = openUserCentre();
        row(screen, SettingAction.LOGOUT).performClick();
        // The log-out confirm is the dialog's negative button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        idle();

        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // Writes 2 MiB (2*1024*1024 bytes) into rootDir/images. The row shows it as 2.00M, so
        // sizes are counted in units of 1024*1024 with two decimals.
        File images = new File(CcDirectories.rootDir, "images");
        images.mkdirs();
        File cached = new File(images, "cached.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        UCenterActivity screen = openUserCentre();
        waitFor(() -> "2.00M".equals(valueOf(screen, SettingAction.CLEAR_CACHE)));

        row(screen, SettingAction.CLEAR_CACHE).performClick();
        // Clearing deletes the file and the row drops to 0.00M, which needs nothing else cached
        // under the measured folders.
        waitFor(() -> "0.00M".equals(valueOf(screen, SettingAction.CLEAR_CACHE)));
        assertFalse(cached.exists());
    }

    @Test
    public void playbackSwitchIsSaved() throws Exception {
        // The login's own fetch of the switch lands first: a tap before it sends the inverse of an
        // earlier value, and that fetch's reply, handled after the tap's, puts the old value back.
        waitFor(() -> UInfoController.getInstance().playbackInfo != null);
        int before = user.playbackSwitch;
        UCenterActivity screen = openUserCentre();
        row(screen, SettingAction.PLAYBACK_SWITCH).findViewById(R.id.btn_switch).performClick();
        // The tap flips the switch on the backend first; the cached playbackInfo.switchX then
        // catches up with the backend value.
        waitFor(() -> user.playbackSwitch != before);
        waitFor(() -> UInfoController.getInstance().playbackInfo.switchX == user.playbackSwitch);
    }

    @Test
    public void checkForAnUpdateAsksTheServer() throws Exception {
        // Publishes release 1.0.0 on the backend; the update check is then expected to answer with
        // the text_notice_lastversion notice.
        backend.webApi.release(1, "1.0.0", "");
        UCenterActivity screen = openUserCentre();
        row(screen, SettingAction.CHECK_APP_UPDATE).performClick();
        String latest = RuntimeEnvironment.getApplication().getString(R.string.text_notice_lastversion);
        // dumpText gathers the text of every TextView in the dialog, so the notice is found
        // whatever view holds it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dumpText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains(latest));
    }

    @Test
    public void fansGroupIsSetFromTheList() throws Exception {
        UCenterActivity home = openUserCentre();
        row(home, SettingAction.MY_FAN_GROUP).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        FansGroupSettingActivity screen = open(FansGroupSettingActivity.class, next).get();
        RecyclerView groups = screen.findViewById(R.id.list_group);
        // The backend offers this user two groups, and the group list layout becomes visible once
        // they load.
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_group_list).getVisibility());

        // Lays the list out so position 0 has a view holder to click.
        groups.measure(0, 0);
        groups.layout(0, 0, 720, 1280);
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The confirm is the dialog's negative button, as in the log-out dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        // The shared FansGroupManager's hasFansGroup turns true, and the state text switches to
        // txt_has_set_fans.
        waitFor(() -> FansGroupManager.getInstance().hasFansGroup);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_has_set_fans),
                ((TextView) screen.findViewById(R.id.tv_state_fans)).getText().toString());
    }

    @Test
    public void profileEditShowsTheUserAndLeadsToTheNickname() throws Exception {
        ProfileEditActivity screen = open(ProfileEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)).get();
        RecyclerView list = screen.findViewById(R.id.setting_list);
        SettingsBaseAdapter rows = (SettingsBaseAdapter) list.getAdapter();
        // The row of type 9 shows the nickname as its value, and tapping it opens
        // NicknameEditActivity.
        View nickname = list.findViewHolderForAdapterPosition(rows.findPositionByType(9)).itemView;
        assertEquals(user.nickname, ((TextView) nickname.findViewById(R.id.tv_value)).getText().toString());
        nickname.performClick();
        assertEquals(NicknameEditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindingGamesListsTheRoles() throws Exception {
        BindingGamesActivity screen = open(BindingGamesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindingGamesActivity.class)).get();
        SettingsBaseAdapter rows = (SettingsBaseAdapter) ((RecyclerView) screen.findViewById(R.id.setting_list)).getAdapter();
        // The list ends with the add-binding-game row and has more rows than that one, so at least
        // one row comes before it.
        assertEquals(SettingAction.ADD_BINDING_GAME, rows.getItem(rows.getItemCount() - 1).action);
        assertTrue(rows.getItemCount() > 1);
    }

    @Test
    public void joinRequestReachesTheGroupOwner() throws Exception {
        UCenterActivity host = openUserCentre();
        GroupModel group = new GroupModel();
        // The id is the uid with 01 appended, which makes this user the owner, so the request
        // comes back into this user's message list.
        group.groupID = user.uid + "01";
        group.groupName = "测试群";
        FansGroupVerifyDialogFragment dialog = new FansGroupVerifyDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", group);
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "verify");
        idle();
        ((EditText) dialog.getDialog().findViewById(R.id.edit_verify_input)).setText("我是老粉");
        dialog.getDialog().findViewById(R.id.btn_verify_apply).performClick();
        idle();

        // The verify text typed into the dialog must show up in a message's content.
        waitFor(() -> MessageListManager.getInstance().items.stream().anyMatch(item -> item.content.contains("我是老粉")));
    }

    @Test
    public void signUpUnionPageShowsItsText() {
        SignUpUnionActivity screen = open(SignUpUnionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignUpUnionActivity.class)).get();
        View content = screen.findViewById(android.R.id.content);
        // The page must show text_sign_up_union_content somewhere among its text views.
        assertTrue(String.valueOf(dumpText(content)).contains(
                RuntimeEnvironment.getApplication().getString(R.string.text_sign_up_union_content)));
    }

    @Test
    public void userAgreementOpensTheAgreementPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserAgreementActivity.start(app);
        // start was given the application context, so the started intent is read from the
        // application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").contains(ServerUrls.agreementBaseUrl));
        // Opening it with that intent checks the screen starts without throwing.
        open(UserAgreementActivity.class, next);
    }

    @Test
    public void guildAndLiveDataRowsShowOnceTheSettingsAreLoaded() throws Exception {
        // What the login screen does once the login has succeeded: the start-up fetches.
        open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).get()
                .handleLoginSuccess();
        // The backend's config gives a live-data URL under its base URL. Polling for it shows that
        // the fetches started by handleLoginSuccess have landed.
        waitFor(() -> String.valueOf(ConfigManager.getInstance().getValue("setting-livedataurl"))
                .startsWith(backend.httpBaseUrl()));
        UCenterActivity screen = openUserCentre();
        row(screen, SettingAction.MY_GUILD).performClick();
        // The guild and live-data rows start pages whose linkurl extra equals the setting-signurl
        // and setting-livedataurl values.
        assertEquals(ConfigManager.getInstance().getValue("setting-signurl"),
                shadowOf(screen).getNextStartedActivity().getStringExtra("linkurl"));
        row(screen, SettingAction.LIVE_DATA).performClick();
        assertEquals(ConfigManager.getInstance().getValue("setting-livedataurl"),
                shadowOf(screen).getNextStartedActivity().getStringExtra("linkurl"));
    }

    @Test
    public void cancelledAccountGoesBackToLogin() throws Exception {
        UCenterActivity home = openUserCentre();
        row(home, SettingAction.UNSUBSCRIBE).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ServerUrls.cancelAccountUrl, next.getStringExtra("url"));
        // The home screen is the last controller opened; it is paused so the cancel page takes the
        // foreground, as a real launch would.
        ActivityController<?> homeScreen = screens.get(screens.size() - 1);
        homeScreen.pause();
        ActivityController<CancelAccountActivity> page = Robolectric.buildActivity(CancelAccountActivity.class, next).setup();
        // The page, fetched as its WebView would, hands its bridge call to the page's bridge.
        android.webkit.WebView web = webView(page.get().getWindow().getDecorView());
        // Fetches the page with the WebView's user agent, so the backend sees the same request the
        // page's WebView would make.
        java.net.URLConnection fetch = new java.net.URL(ServerUrls.cancelAccountUrl).openConnection();
        fetch.setRequestProperty("User-Agent", web.getSettings().getUserAgentString());
        // Captures the JSON object passed to callHandler('cancelAccountSuccess', ...). The
        // non-greedy match stops at the first "})", so the object must not contain that sequence.
        java.util.regex.Matcher call = java.util.regex.Pattern.compile("callHandler\\('cancelAccountSuccess', (\\{.*?\\})\\)")
                .matcher(new String(fetch.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        assertTrue(call.find());
        ((WebViewJavascriptBridge) shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge"))
                ._handleMessageFromJs(call.group(1), null, null, "cb_1", "cancelAccountSuccess");
        idle();
        // Pauses the page and resumes home before the checks, as when the page closes.
        page.pause();
        homeScreen.resume();
        page.stop().destroy();

        // The backend marks the account as pending deletion, the stored username is emptied, and
        // home starts LoginActivity.
        assertTrue(backend.store.account(user.urs, false).deletionPending);
        assertEquals("", CredentialStore.username);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackListsTheTypes() {
        FeedbackActivity screen = open(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).get();
        SettingsBaseAdapter rows = (SettingsBaseAdapter) ((RecyclerView) screen.findViewById(R.id.setting_list)).getAdapter();
        // Counts the rows whose action name starts with FEEDBACK_TYPE_; exactly five are expected.
        int types = 0;
        for (UCenterSettingEntity item : rows.getItems()) {
            types += item.action.name().startsWith("FEEDBACK_TYPE_") ? 1 : 0;
        }
        assertEquals(5, types);
    }

    @Test
    public void debugDialogSavesTheEnvironment() {
        AboutActivity about = open(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).get();
        // Two taps on the version text open debug_dialog in the page fragment's child manager.
        about.findViewById(R.id.app_version).performClick();
        about.findViewById(R.id.app_version).performClick();
        idle();
        Fragment page = about.getSupportFragmentManager().findFragmentById(R.id.main_container);
        DialogFragment debug = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("debug_dialog");
        CheckBox buildDev = debug.getDialog().findViewById(R.id.checkbox_build_dev);
        // Flipping the box makes the expected value differ from the default passed to getBoolean
        // below, so the assertion cannot pass unless the confirm saved it.
        buildDev.setChecked(!buildDev.isChecked());
        debug.getDialog().findViewById(R.id.btn_confirm).performClick();

        assertEquals(buildDev.isChecked(), DebugUtil.getPreferences(about).getBoolean("config_debug", !buildDev.isChecked()));
    }

    private UCenterActivity openUserCentre() {
        // A bare activity launches the centre through UCenterLauncher, so the screen opens with
        // the intent the launcher builds.
        Activity caller = open(Activity.class, new Intent()).get();
        new UCenterLauncher().launch(caller);
        Intent next = shadowOf(caller).getNextStartedActivity();
        UCenterActivity screen = open(UCenterActivity.class, next).get();
        RecyclerView list = screen.findViewById(R.id.setting_list);
        // Measures and lays the list out on 720 by 20000 pixels, tall enough that rows further
        // down get view holders too.
        list.measure(0, 0);
        list.layout(0, 0, 720, 20000);
        return screen;
    }

    private static android.webkit.WebView webView(View view) {
        // Depth-first search of the view tree. The loop condition also ends at once for a view
        // that is not a ViewGroup, and null comes back when no WebView is found.
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int positionOf(UCenterActivity screen, SettingAction action) {
        List<UCenterSettingEntity> items = ((UCenterSettingsAdapter) ((RecyclerView) screen.findViewById(R.id.setting_list)).getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).action == action) {
                return i;
            }
        }
        // Returns -1 when the action has no row, and row then fails to get a view holder.
        return -1;
    }

    private static View row(UCenterActivity screen, SettingAction action) {
        RecyclerView list = screen.findViewById(R.id.setting_list);
        // Lays out again on each call, since rows and their values may have changed after the
        // screen opened.
        list.measure(0, 0);
        list.layout(0, 0, 720, 20000);
        return list.findViewHolderForAdapterPosition(positionOf(screen, action)).itemView;
    }

    private static String valueOf(UCenterActivity screen, SettingAction action) {
        return ((TextView) row(screen, action).findViewById(R.id.tv_value)).getText().toString();
    }

    private static StringBuilder dumpText(View view) {
        StringBuilder text = new StringBuilder();
        // Appends the view's own text if it is a TextView, including subclasses such as buttons,
        // then the text of each child in order.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(dumpText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text;
    }
}

/*
 * Drives the real-name and withdrawal identity screens end to end for a user logged in by
 * LoggedInTestBase, with its backend answering uploads, checks and submits. Each wizard test opens
 * an activity with open and finds its step fragments by tag. It fills the fields, hands photo and
 * video picks back through receiveResult, then polls with waitFor until the next fragment appears
 * or the backend records the result. The helpers tap items of the latest popup and buttons of the
 * latest showing dialog, so each must run right after the click that opened them.
 */
package com.netease.ccrecordlive.activity.realnameauth;

import static com.netease.ccrecordlive.BackendTestSupport.idle;
import static com.netease.ccrecordlive.BackendTestSupport.waitFor;
import static com.netease.ccrecordlive.BackendTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.cc.utils.ConfigManager;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.albums.activity.AlbumActivity;
import com.netease.ccrecordlive.activity.albums.model.Photo;
import com.netease.ccrecordlive.activity.cash.fragment.WebWithDrawFragment;
import com.netease.ccrecordlive.activity.cash.view.InputCompleteListener;
import com.netease.ccrecordlive.activity.cash.view.VerifyCodeView;
import com.netease.ccrecordlive.activity.realnameauth.views.RnaIDCardPhotoUploadView;
import com.netease.ccrecordlive.activity.withdrawauth.WithdrawAuthActivity;
import com.netease.ccrecordlive.activity.withdrawauth.model.WithdrawAuthInfo;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;
import com.netease.ccrecordlive.BackendTestSupport;
import com.netease.ccrecordlive.LoggedInTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The identity screens of a logged-in user against the backend stand-in: the real-name wizard
 * (album photos with the name/ID pre-check, the video, the submit and the review; a missing photo
 * refused), the ID-photo slot, the withdrawal real-name wizard and the SMS check of a web
 * withdrawal.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthFlowsTest extends LoggedInTestBase {

    /** An 18-digit number whose check digit is right. */
    private static final String ID_NUMBER = "11010519491231002X";

    @Before
    public void setUp() throws Exception {
        // Waits until the base class's login has produced a cc token, so no test starts before the
        // session exists.
        waitFor(() -> user.ccToken != null);
    }

    @Test
    public void wizardTakesAlbumPhotosAndAVideoToTheReview() throws Exception {
        RealNameAuthActivity wizard = openWizard();
        Fragment photos = fragment(wizard, "PhotosAuthFragment");
        ((EditText) photos.getView().findViewById(R.id.edit_real_name)).setText("张三丰");
        ((EditText) photos.getView().findViewById(R.id.edit_identical_card)).setText(ID_NUMBER);
        // Only the front and back slots are filled at first; the slot for the photo holding the
        // card stays empty, so the first Next is refused.
        pickAlbumPhoto(wizard, photos.getView().findViewById(R.id.view_upload_id_card_font));
        pickAlbumPhoto(wizard, photos.getView().findViewById(R.id.view_upload_id_card_reverse));

        // Without the photo holding the card the step is refused.
        photos.getView().findViewById(R.id.btn_next_step).performClick();
        // Runs the click's main-thread work so the toast exists before it is read.
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rna_photo_count_not_suit),
                ShadowToast.getTextOfLatestToast());
        // The refusal means the video step's fragment was never added; findFragmentByTag returns
        // null.
        assertNull(fragment(wizard, "VideoAuthFragment"));

        pickAlbumPhoto(wizard, photos.getView().findViewById(R.id.view_upload_id_card_with_self));
        photos.getView().findViewById(R.id.btn_next_step).performClick();
        // Waits until the video fragment is both added and visible, not merely present in the
        // fragment manager.
        waitFor(() -> fragment(wizard, "VideoAuthFragment") != null && fragment(wizard, "VideoAuthFragment").isVisible());

        Fragment video = fragment(wizard, "VideoAuthFragment");
        video.getView().findViewById(R.id.btn_add_video_resource).performClick();
        // The add button opens a popup. Its pick item starts a chooser for a result, as the action
        // check below asserts, rather than AlbumActivity.
        popupItem(R.id.txt_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The clip is 4096 zero bytes written to the cache directory and handed back as a file
        // URI.
        File clip = file("clip.mp4", new byte[4096]);
        shadowOf(wizard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // Waits for the remove button to show and for the upload to end before the commit is
        // tapped.
        waitFor(() -> video.getView().findViewById(R.id.btn_remove_resource).getVisibility() == View.VISIBLE
                && !((com.netease.ccrecordlive.activity.realnameauth.fragment.VideoAuthFragment) video).isUploading());
        video.getView().findViewById(R.id.btn_commit).performClick();

        // The commit asks for confirmation in a dialog whose button reads text_confirm. Afterwards
        // the review fragment counts as ready once its ID field has text.
        clickDialogButton(R.string.text_confirm);
        waitFor(() -> fragment(wizard, "ReviewAuthFragment") != null
                && ((TextView) fragment(wizard, "ReviewAuthFragment").getView().findViewById(R.id.tv_auth_idcard)).length() > 0);

        // The backend stored the typed name and number under the user's uid.
        assertEquals("张三丰", backend.authApi.identity(user.uid).name);
        assertEquals(ID_NUMBER, backend.authApi.identity(user.uid).idNumber);
        String shownId = ((TextView) fragment(wizard, "ReviewAuthFragment").getView().findViewById(R.id.tv_auth_idcard)).getText().toString();
        // The review masks the ID: it must end with substring(14), the last 4 of the 18 characters
        // ("002X" here), yet never show the whole number.
        assertTrue(shownId, shownId.endsWith(ID_NUMBER.substring(14)) && !shownId.contains(ID_NUMBER));
        // Polls the auth status that RealNameAuthUtil reports until it says the user is
        // authenticated.
        waitFor(RealNameAuthUtil::isRealNameAuthed);
    }

    @Test
    public void preCheckRefusesANumberWithAWrongCheckDigit() throws Exception {
        RealNameAuthActivity wizard = openWizard();
        Fragment photos = fragment(wizard, "PhotosAuthFragment");
        ((EditText) photos.getView().findViewById(R.id.edit_real_name)).setText("张三丰");
        ((EditText) photos.getView().findViewById(R.id.edit_identical_card)).setText("110105194912310021");
        // Fills all three slots, so the number is the only thing left to refuse. It matches
        // ID_NUMBER in its first 17 characters and differs only in the last.
        for (int slot : new int[]{R.id.view_upload_id_card_font, R.id.view_upload_id_card_reverse, R.id.view_upload_id_card_with_self}) {
            pickAlbumPhoto(wizard, photos.getView().findViewById(slot));
        }
        photos.getView().findViewById(R.id.btn_next_step).performClick();

        String refused = RuntimeEnvironment.getApplication().getString(R.string.rna_pre_check_commit_info_error);
        // The refusal comes after the pre-check call, so the toast is polled for, not read once.
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(fragment(wizard, "VideoAuthFragment"));
    }

    @Test
    public void idPhotoSlotUploadsAndClears() throws Exception {
        RealNameAuthActivity wizard = openWizard();
        // Skips the popup by writing a 40x30 PNG straight into the slot's temp file; refreshPhoto
        // then starts the upload.
        RnaIDCardPhotoUploadView slot = fragment(wizard, "PhotosAuthFragment").getView().findViewById(R.id.view_upload_id_card_font);
        try (FileOutputStream out = new FileOutputStream(slot.getTempFile())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        slot.refreshPhoto();
        waitFor(() -> slot.getUploadSuccessPhotoUrl() != null && !slot.getUploadSuccessPhotoUrl().isEmpty());
        // Files uploaded to this backend are served under /msdk/files/ on its HTTP base URL.
        assertTrue(slot.getUploadSuccessPhotoUrl().startsWith(backend.httpBaseUrl() + "/msdk/files/"));

        // Deleting the photo sets the URL to the empty string, not null, and shows the add button
        // again.
        slot.findViewById(R.id.img_delete).performClick();
        assertEquals("", slot.getUploadSuccessPhotoUrl());
        assertEquals(View.VISIBLE, slot.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void withdrawWizardSubmitsPhotosAndVideo() throws Exception {
        // The submit carries the cookie of the configured live-data page.
        String liveData = backend.httpBaseUrl() + "/live/data";
        // Answers the /meta/kv/ request with only the live-data URL; loadConfig then puts it in
        // ConfigManager, which the wait below confirms.
        backend.onHttp("/meta/kv/", request -> new JSONObject().put("data", new JSONObject().put("setting-livedataurl", liveData)));
        ConfigManager.getInstance().loadConfig();
        waitFor(() -> liveData.equals(ConfigManager.getInstance().getValue("setting-livedataurl")));
        // Set only after the config holds the URL, so the cookie sits on exactly the string the
        // submit will look up.
        CookieManager.getInstance().setCookie(liveData, "cc_token=" + user.ccToken);
        WithdrawAuthInfo info = WithdrawAuthInfo.parseFromJsonStr(
                "{\"idName\":\"张三丰\",\"idNumber\":\"" + ID_NUMBER + "\",\"idCode\":\"INVALID_UID2ID_CARD\"}");
        WithdrawAuthActivity wizard = open(WithdrawAuthActivity.class,
                WithdrawAuthActivity.createIntent(RuntimeEnvironment.getApplication(), info)).get();
        Fragment photos = fragment(wizard, "UploadPhotoFragment");
        // This wizard's photo step has only front and back slots before Next, unlike the real-name
        // wizard's three.
        pickAlbumPhoto(wizard, photos.getView().findViewById(R.id.view_upload_id_card_font));
        pickAlbumPhoto(wizard, photos.getView().findViewById(R.id.view_upload_id_card_back));
        photos.getView().findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> fragment(wizard, "UploadVideoFragment") != null && fragment(wizard, "UploadVideoFragment").isVisible());

        Fragment video = fragment(wizard, "UploadVideoFragment");
        // RECORD_AUDIO is granted before the video button is tapped, so any permission check made
        // by the video step passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        video.getView().findViewById(R.id.btn_add_video_resource).performClick();
        popupItem(R.id.txt_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(wizard).getNextStartedActivityForResult();
        shadowOf(wizard).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("withdraw.mp4", new byte[2048]))));
        waitFor(() -> video.getView().findViewById(R.id.btn_remove_resource).getVisibility() == View.VISIBLE);
        video.getView().findViewById(R.id.btn_commit).performClick();

        // This wizard's confirm button reads btn_confirm, not the text_confirm of the real-name
        // wizard.
        clickDialogButton(R.string.btn_confirm);
        waitFor(() -> fragment(wizard, "ReviewAuthFragment2") != null);
        // Polls the cached auth status until it reads 1.
        waitFor(() -> RealNameAuthUtil.getAuthStatus() == 1);
    }

    @Test
    public void aWithdrawWizardWithoutAStepStillCloses() {
        // The info has a name and state 3 but no number. The test then expects the wizard to show
        // no step, and the top button must still finish the activity.
        WithdrawAuthInfo info = WithdrawAuthInfo.parseFromJsonStr("{\"idName\":\"张三丰\",\"state\":3}");
        WithdrawAuthActivity wizard = open(WithdrawAuthActivity.class,
                WithdrawAuthActivity.createIntent(RuntimeEnvironment.getApplication(), info)).get();
        wizard.findViewById(R.id.btn_topother).performClick();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void webWithdrawalTakesTheSmsCode() throws Exception {
        String page = backend.httpBaseUrl() + "/wallet/withdraw";
        CookieManager.getInstance().setCookie(page, "cc_token=" + user.ccToken);
        // A one-element array, so the anonymous listener can set a flag that the waitFor lambda
        // reads.
        boolean[] completed = {false};
        // The activity only hosts the dialog fragment; its support fragment manager is all that is
        // used.
        FragmentActivity host = open(RealNameAuthActivity.class,
                RealNameAuthActivity.createIntent(RuntimeEnvironment.getApplication(), 2)).get();
        WebWithDrawFragment.newInstance("13800000000", "100", page, new InputCompleteListener() {
            @Override
            public void onInputComplete() {
                completed[0] = true;
            }

            @Override
            public void onInputIncomplete() {
            }
        }).show(host.getSupportFragmentManager(), "withdraw");
        // Showing the fragment makes the backend issue an SMS code, kept under "withdraw:" plus
        // the uid until it is used.
        waitFor(() -> backend.store.smsCode("withdraw:" + user.uid) != null);
        String code = backend.store.smsCode("withdraw:" + user.uid);

        View form = fragment(host, "withdraw").getView();
        VerifyCodeView sms = form.findViewById(R.id.view_verify_phone);
        ((EditText) form.findViewById(R.id.view_verify_general_command).findViewById(R.id.edit_text_view)).setText("654321");
        ((EditText) sms.findViewById(R.id.edit_text_view)).setText(code.equals("000000") ? "111111" : "000000");
        // The SMS field holds a code certain to differ from the real one (111111 if the real one
        // is 000000, otherwise 000000), so this confirm fails. The general command field holds
        // 654321.
        form.findViewById(R.id.btn_confirm).performClick();
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.text_verify_sms_code_error);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the SMS field is emptied, so the user retypes it.
        assertEquals("", sms.getEditContent());

        ((EditText) sms.findViewById(R.id.edit_text_view)).setText(code);
        form.findViewById(R.id.btn_confirm).performClick();
        // A correct code uses up the stored SMS code, so smsCode returns null afterwards.
        waitFor(() -> backend.store.smsCode("withdraw:" + user.uid) == null);
        // A dialog with the text_verify_know button follows, and tapping it leads to
        // onInputComplete setting the flag.
        clickDialogButton(R.string.text_verify_know);
        waitFor(() -> completed[0]);
    }

    private RealNameAuthActivity openWizard() throws Exception {
        // Writes both agreement settings before the activity opens; the wizard is then expected to
        // show PhotosAuthFragment.
        AppSettings.setSignedSignAgreement(true);
        AppSettings.setUpgradeForSignAgreement(false);
        RealNameAuthActivity wizard = open(RealNameAuthActivity.class,
                RealNameAuthActivity.createIntent(RuntimeEnvironment.getApplication(), -1)).get();
        waitFor(() -> fragment(wizard, "PhotosAuthFragment") != null);
        return wizard;
    }

    /** Taps the slot's add button, picks "album" and answers the picker with a new JPEG. */
    private void pickAlbumPhoto(FragmentActivity screen, View slot) throws Exception {
        // The cast throws ClassCastException if a view other than an upload slot is passed.
        RnaIDCardPhotoUploadView view = (RnaIDCardPhotoUploadView) slot;
        view.findViewById(R.id.btn_add).performClick();
        popupItem(R.id.txt_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The album pick must go to AlbumActivity; its result carries a Photo under the
        // selected_photo extra.
        assertEquals(AlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The file name includes the slot's view id, so the slots of one screen never share a
        // picture file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + slot.getId() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo photo = new Photo(picture.getPath(), Uri.fromFile(picture), picture.length(), 0);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selected_photo", photo));
        // Returns only when the slot holds a non-empty upload URL, so callers can move on to the
        // next slot or step.
        waitFor(() -> view.getUploadSuccessPhotoUrl() != null && !view.getUploadSuccessPhotoUrl().isEmpty());
    }

    private static View popupItem(int id) {
        // Idles first, so the popup opened by the previous click is the latest one recorded.
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /** Waits for the dialog on top to show a button with that text, and taps it. */
    private static void clickDialogButton(int text) throws InterruptedException {
        String label = RuntimeEnvironment.getApplication().getString(text);
        // A one-element array lets the polling lambda pass the found button out.
        View[] button = {null};
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // isShowing skips dialogs already dismissed. The assignment inside the condition keeps
            // the match that withText found in the decor view, for the click after the wait.
            return dialog != null && dialog.isShowing()
                    && (button[0] = withText(dialog.getWindow().getDecorView(), label)) != null;
        });
        button[0].performClick();
        idle();
    }

    private static Fragment fragment(FragmentActivity screen, String tag) {
        // Returns null when no fragment with that tag has been added; several assertions rely on
        // that.
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static File file(String name, byte[] bytes) throws Exception {
        // Overwrites any earlier file of the same name in the cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}

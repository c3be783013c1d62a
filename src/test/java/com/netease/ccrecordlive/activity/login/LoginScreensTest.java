/*
 * Checks the login screens with no backend running: that each refuses incomplete input with a
 * toast, and which screen or result each button leads to. Activities are built with Robolectric
 * and passed through open, which records each controller so tearDown can close it. Navigation is
 * read from the shadow's next started activity, and results from the shadow's result code and
 * result intent. A local idle drains the main looper on either side of a short sleep so that work
 * other threads post back also runs.
 */
package com.netease.ccrecordlive.activity.login;

import static com.netease.ccrecordlive.BackendTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.city.CTCodeConfigHelper;
import com.netease.ccrecordlive.activity.login.city.SelectCTCodeActivity;
import com.netease.ccrecordlive.controller.login.event.LoginPromptEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The login screens: what they refuse, and where their buttons lead. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Filled by open; tearDown pauses, stops and destroys each controller in it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Records the controller before calling setup, then returns the resumed activity.
     */
    private <T extends Activity> T open(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup().get();
    }

    @Test
    public void theAgreementMustBeTickedBeforeALoginWayIsChosen() {
        LoginActivity login = open(Robolectric.buildActivity(LoginActivity.class));

        // With the agreement unticked, the click only shows a toast; the null check confirms no
        // screen was started.
        click(login, R.id.phone_login_layout);
        assertEquals(string(R.string.agree_agreement_before_login), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.cb_cc_agreement)).setChecked(true);
        // Once ticked, the same click opens the phone login screen.
        click(login, R.id.phone_login_layout);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void smsCodeIsNotAskedForWithoutAPhoneNumber() {
        PhoneLoginActivity phone = open(Robolectric.buildActivity(PhoneLoginActivity.class,
                PhoneLoginActivity.createIntent(RuntimeEnvironment.getApplication())));
        // Lets startup work on the main looper finish before the button is clicked.
        idle();

        click(phone, R.id.txt_get_validate_code);

        assertEquals(string(R.string.login_sms_input_phone_number), ShadowToast.getTextOfLatestToast());
        // The code button is still enabled after the refusal.
        assertTrue(phone.findViewById(R.id.txt_get_validate_code).isEnabled());
    }

    @Test
    public void mailLoginWithEmptyFieldsIsRefused() {
        MailLoginActivity mail = open(Robolectric.buildActivity(MailLoginActivity.class,
                MailLoginActivity.createIntent(RuntimeEnvironment.getApplication())));

        click(mail, R.id.txt_submit);

        assertEquals(string(R.string.tip_inputemptyinfo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kickedOutScreenLeadsBackToLogin() {
        // Records whether a LoginPromptEvent is posted; it is registered before the screen opens
        // so a post on confirm is caught.
        PromptRecorder subscriber = new PromptRecorder();
        EventBus.getDefault().register(subscriber);
        try {
            KickedOutActivity kicked = open(Robolectric.buildActivity(KickedOutActivity.class));

            click(kicked, R.id.btn_confirm);

            Intent next = shadowOf(kicked).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(subscriber.prompted.get());
        } finally {
            // Unregistering in finally keeps this subscriber off the default EventBus even when an
            // assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void callingCodePickerReturnsThePickedCode() throws Exception {
        // Saves one calling-code entry through CTCodeConfigHelper, so the picker has a single row
        // to show.
        CTCodeConfigHelper.parseAndSaveCTCodes(RuntimeEnvironment.getApplication(), new JSONObject(
                "{\"data\":[{\"cnm\":\"中国香港\",\"num\":\"852\",\"pinyin\":\"zhongguoxianggang\"}]}"));
        SelectCTCodeActivity picker = open(Robolectric.buildActivity(SelectCTCodeActivity.class));

        View row = null;
        // The list fills later, so the loop idles, measures and lays out the list at 480 by 800
        // until a view showing "+852" turns up, giving up after 5000 ms; a ListView creates its
        // row views only during layout.
        long end = System.currentTimeMillis() + 5000;
        while (row == null && System.currentTimeMillis() < end) {
            idle();
            picker.findViewById(R.id.ct_code_listview).measure(0, 0);
            picker.findViewById(R.id.ct_code_listview).layout(0, 0, 480, 800);
            row = withText(picker.findViewById(R.id.ct_code_listview), "+852");
        }
        // The found view is the row's text; its grandparent takes the click as the list item.
        assertNotNull(row);
        ((View) row.getParent().getParent()).performClick();

        // Picking a row must finish the picker with RESULT_OK and the code and name as extras.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The extra holds "852" without the "+" that the row displays.
        assertEquals("852", result.getStringExtra("area_code"));
        assertEquals("中国香港", result.getStringExtra("area_name"));
    }

    public static class PromptRecorder {
        final AtomicBoolean prompted = new AtomicBoolean();

        @Subscribe
        public void onEvent(LoginPromptEvent event) {
            prompted.set(true);
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Idles the main looper, sleeps 20 ms so other threads can post back, then idles again; an
     * interrupt only restores the thread's flag.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

/*
 * Drives each login screen the way a user would, typing into its input views and clicking its
 * buttons, against a backend started fresh for every test. Accounts are added to the backend's
 * store before a screen opens, and each SMS code the app asks for is read back from that store and
 * typed in. Since replies from the backend arrive later, each step waits with waitFor until the
 * expected state shows up instead of asserting at once. Every screen opened goes into a list, so
 * tearDown can take each one through pause, stop and destroy before the backend is stopped.
 */
package com.netease.ccrecordlive.activity.login;

import static com.netease.ccrecordlive.BackendTestSupport.idle;
import static com.netease.ccrecordlive.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.cc.base.activity.BaseBrowserActivity;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.fragment.PhonePasswordLoginFragment;
import com.netease.ccrecordlive.activity.login.unregister.LoginUnregisteredActivity;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.BackendTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.backend.Backend;

/**
 * The ways to log in, from the login screens, against the backend and login SDK stand-ins: phone +
 * SMS code, mail + password, phone + password and a refused one; and withdrawing an account's
 * deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {

    /**
     * Replaced in each setUp; tests use its store to add accounts and to read SMS codes.
     */
    private Backend backend;
    /**
     * Filled by open in the order screens are opened; tearDown walks it to close each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendTestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Screens are torn down while the backend is still running; it is stopped last.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Only a test that ended logged in waits for the real-name record; a refused login skips
        // this wait.
        if (LoginManager.getInstance().isLoggedIn()) {
            BackendTestSupport.waitForRealNameRecord();
        }
        BackendTestSupport.stopBackend(backend);
    }

    @Test
    public void newUserLogsInWithAnSmsCode() throws Exception {
        ActivityController<PhoneLoginActivity> controller = open(PhoneLoginActivity.class,
                PhoneLoginActivity.createIntent(RuntimeEnvironment.getApplication()));
        PhoneLoginActivity screen = controller.get();
        ((CheckBox) screen.findViewById(R.id.cb_cc_agreement)).setChecked(true);
        // The phone number must be in the input view before the code button is clicked.
        type(screen, R.id.input_phone_num, "13800000000");
        screen.findViewById(R.id.txt_get_validate_code).performClick();
        // The code appears in the store only once the request reaches the backend, so the test
        // polls for it instead of reading it at once.
        waitFor(() -> backend.store.smsCode("13800000000") != null);
        type(screen, R.id.input_validate_code, backend.store.smsCode("13800000000"));
        screen.findViewById(R.id.txt_login).performClick();

        // Login success is awaited through LoginManager, not through anything on the screen.
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        // A new account has no password yet: its setup page opens, and on the way back the login
        // screen hands its result on.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // getNextStartedActivity also takes the intent off the queue, unlike the peek used just
        // above to wait for it.
        assertEquals(BaseBrowserActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming acts as the return from the browser page; by then the screen must
        // be finishing with its result.
        controller.pause().resume();
        assertTrue(screen.isFinishing());
        // 1001 is the same result code that the mail and phone-password flows check.
        assertEquals(1001, shadowOf(screen).getResultCode());
    }

    @Test
    public void mailAccountLogsInWithItsPassword() throws Exception {
        // The account is added before the screen opens, so the submit finds it in the backend.
        backend.store.addAccount("someone@example.com", "pw123456");
        MailLoginActivity screen = open(MailLoginActivity.class,
                MailLoginActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        type(screen, R.id.input_username, "someone@example.com");
        type(screen, R.id.input_password, "pw123456");
        screen.findViewById(R.id.txt_submit).performClick();

        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        // Finishing is awaited apart from the login, since the screen can finish after
        // LoginManager already reports it logged in.
        waitFor(screen::isFinishing);
        assertEquals(1001, shadowOf(screen).getResultCode());
    }

    @Test
    public void phoneAccountLogsInWithItsPassword() throws Exception {
        backend.store.addAccount("13900000000", "right-one");
        PhoneLoginActivity screen = open(PhoneLoginActivity.class,
                PhoneLoginActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        // Goes through the password fragment rather than the SMS inputs on the activity itself.
        submitPasswordForm(screen, "13900000000", "right-one");

        waitFor(() -> LoginManager.getInstance().isLoggedIn());
        waitFor(screen::isFinishing);
        assertEquals(1001, shadowOf(screen).getResultCode());
    }

    @Test
    public void wrongPhonePasswordIsRefused() throws Exception {
        backend.store.addAccount("13900000000", "right-one");
        PhoneLoginActivity screen = open(PhoneLoginActivity.class,
                PhoneLoginActivity.createIntent(RuntimeEnvironment.getApplication())).get();
        // The form view is kept because the error layout and text belong to the password
        // fragment's view.
        View form = submitPasswordForm(screen, "13900000000", "wrong-one");

        waitFor(() -> form.findViewById(R.id.error_login_info_layout).getVisibility() == View.VISIBLE);
        // The shown error must match the app's own wrong-password string, not just be visible.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_code_password_wrong),
                ((TextView) form.findViewById(R.id.txt_login_error_info)).getText().toString());
        // A refused password must leave no login behind.
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void accountDeletionRequestIsWithdrawnWithAnSmsCode() throws Exception {
        // deletionPending is set on the new account before the screen opens.
        backend.store.addAccount("13700000000", "pw").deletionPending = true;
        // The "urs" extra names the account whose deletion the screen works on.
        LoginUnregisteredActivity screen = open(LoginUnregisteredActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginUnregisteredActivity.class)
                        .putExtra("urs", "13700000000")).get();
        type(screen, R.id.input_phone_num, "13700000000");
        screen.findViewById(R.id.txt_get_validate_code).performClick();
        waitFor(() -> backend.store.smsCode("13700000000") != null);
        type(screen, R.id.input_validate_code, backend.store.smsCode("13700000000"));
        screen.findViewById(R.id.txt_confirm).performClick();

        waitFor(screen::isFinishing);
        // Success is checked in the backend's store: the account no longer has its deletion
        // pending.
        assertFalse(backend.store.account("13700000000", false).deletionPending);
    }

    /** Switches to the password form, fills it in with the agreement ticked, and submits it. */
    private static View submitPasswordForm(PhoneLoginActivity screen, String phone, String password) {
        // The click switches to the password fragment; idle lets that switch run so the fragment
        // and its view exist for the lookup below.
        screen.findViewById(R.id.txt_password_login).performClick();
        idle();
        // The fragment is looked up by its simple class name, used here as its tag.
        View form = screen.getSupportFragmentManager()
                .findFragmentByTag(PhonePasswordLoginFragment.class.getSimpleName()).getView();
        ((CheckBox) form.findViewById(R.id.cb_cc_agreement)).setChecked(true);
        ((CustomLoginInputView) form.findViewById(R.id.input_phone_num)).getEditText().setText(phone);
        ((CustomLoginInputView) form.findViewById(R.id.input_password)).getEditText().setText(password);
        // A second idle runs whatever the text changes posted to the main looper before login is
        // clicked.
        idle();
        form.findViewById(R.id.txt_login).performClick();
        return form;
    }

    /**
     * setup brings the activity up to resumed; the controller is recorded for tearDown and idle
     * runs work posted during startup before the test acts.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle();
        return controller;
    }

    /**
     * Sets text on the EditText inside the CustomLoginInputView, then idles so anything posted in
     * response runs before the next step.
     */
    private static void type(Activity screen, int field, String text) {
        ((CustomLoginInputView) screen.findViewById(field)).getEditText().setText(text);
        idle();
    }
}

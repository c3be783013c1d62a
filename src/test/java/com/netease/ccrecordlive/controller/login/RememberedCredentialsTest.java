/*
 * Checks that the typed user name and password are stored only once the login server's key has
 * been fetched, and that they come back into the login form. setUp starts a backend and points
 * ServerUrls at it. The first test fetches the key with initUrsInfo, saves credentials, checks
 * that the stored name is neither empty nor the typed text, then opens MailLoginActivity and reads
 * both fields back. The second saves without fetching a key and expects nothing stored or loaded.
 */
package com.netease.ccrecordlive.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;
import com.netease.ccrecordlive.activity.login.credential.CredentialStore;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.Backend;

/**
 * What the user typed is kept, encrypted with the key the login server hands out at start
 * (UrsUtils.initUrsInfo), and put back into the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class RememberedCredentialsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        ServerUrls.setBaseUrl(backend.httpBaseUrl());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void typedCredentialsAreSavedWithTheKeyFromStartAndRestored() throws Exception {
        // The key arrives through the main looper, so the loop idles it for up to 5 s until a
        // private key is stored.
        UrsUtils.initUrsInfo();
        long end = System.currentTimeMillis() + 5000;
        while (AppSettings.getUrsPrivateKey().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The loop waits only on the private key; the id must be set too.
        assertNotEquals("", AppSettings.getUrsId());
        assertNotEquals("", AppSettings.getUrsPrivateKey());

        // What a mail login leaves behind (LoginManager.onLoginResult).
        CredentialStore.save("someone@example.com", "secret");
        UserSettings.saveLoginCredentials("someone@example.com", "token", 7);
        CredentialStore.saveCredentials();
        String stored = UserSettings.getUsernameByUserInput();
        assertNotEquals("", stored);
        assertNotEquals("someone@example.com", stored);

        // Blanks the in-memory pair so the form can only be filled from what was stored.
        CredentialStore.save("", "");
        MailLoginActivity mail = Robolectric.buildActivity(MailLoginActivity.class,
                MailLoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertEquals("someone@example.com",
                ((CustomLoginInputView) mail.findViewById(R.id.input_username)).getEditText().getText().toString());
        assertEquals("secret",
                ((CustomLoginInputView) mail.findViewById(R.id.input_password)).getEditText().getText().toString());
    }

    @Test
    public void withoutAKeyNothingIsSaved() {
        // No initUrsInfo in this test, so there is no key when saving.
        CredentialStore.save("13800000000", "secret");
        CredentialStore.saveCredentials();
        assertEquals("", UserSettings.getUsernameByUserInput());

        // Loading back must leave the user name empty as well.
        CredentialStore.loadCredentials();
        assertEquals("", CredentialStore.username);
    }
}

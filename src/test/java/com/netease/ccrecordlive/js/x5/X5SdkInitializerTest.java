/*
 * Checks that X5SdkInitializer.init writes config_x5_switch only after the user has agreed at app
 * start, and that an enable_x5_webview config value of "0" stores the switch as false.
 */
package com.netease.ccrecordlive.js.x5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.netease.cc.utils.DebugEnvUtil;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The choice between the X5 core and the system WebView, made only after privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class X5SdkInitializerTest {

    /**
     * The settings prefs that are checked for config_x5_switch.
     */
    private static SharedPreferences settings() {
        return DebugEnvUtil.getSettingsPrefs(AppContext.getInstance());
    }

    @Test
    public void nothingIsChosenBeforeConsent() {
        AppSettings.setUserAgreeAgreementInAppStart(false);
        X5SdkInitializer.getInstance().init();
        assertFalse(settings().contains("config_x5_switch"));
    }

    @Test
    public void remoteSwitchTurnsX5OffAfterConsent() {
        AppSettings.setUserAgreeAgreementInAppStart(true);
        AppSettings.setDbConfigValue("enable_x5_webview", "0");
        X5SdkInitializer.getInstance().init();
        assertTrue(settings().contains("config_x5_switch"));
        // With a default of true, this only passes when false was actually stored.
        assertFalse(settings().getBoolean("config_x5_switch", true));
    }
}

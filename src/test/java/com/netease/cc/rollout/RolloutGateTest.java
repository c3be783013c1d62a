/*
 * Checks RolloutGate.isEnabled against a share stored in the app's settings database and a uid
 * stored in shared preferences. The gate opens only when the uid's last digit is below the share.
 * The databases are closed after the test.
 */
package com.netease.cc.rollout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.cc.database.DbManager;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ConfigKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RolloutGateTest {

    @After
    public void closeDatabases() {
        DbManager.getInstance().closeAll();
    }

    /**
     * Writes the uid to the preferences file the gate reads. commit() writes synchronously, so the
     * next isEnabled call sees the new value.
     */
    private static void setUid(String uid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.netease.cc.mobile.configuration",
                Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
    }

    @Test
    public void gateOpensForUidsWhoseLastDigitIsBelowTheConfiguredShare() {
        // Bugly replaces the crash hunter for uids ending in 0..2 when the share is 3.
        AppSettings.setDbConfigValue(ConfigKeys.buglyGrayFlagKey, "3");
        // With share 3, last digit 2 is below 3, so the gate opens; last digit 3 is not below, so
        // it stays shut.
        setUid("1002");
        assertTrue(RolloutGate.isEnabled());
        setUid("1003");
        assertFalse(RolloutGate.isEnabled());

        // With no config row the share is 0 and the gate stays shut; out-of-range shares too.
        AppSettings.setDbConfigValue(ConfigKeys.buglyGrayFlagKey, "");
        setUid("1000");
        assertFalse(RolloutGate.isEnabled());
        // A share of 11 is above every last digit, yet the gate must stay shut instead of opening
        // for all uids.
        AppSettings.setDbConfigValue(ConfigKeys.buglyGrayFlagKey, "11");
        assertFalse(RolloutGate.isEnabled());
    }
}

/*
 * Robolectric tests for two stored-settings paths: values written by AppSettings into the config
 * table are what RemoteConfig reads, and strings imported from a server reply are read back by key
 * or by an error triple.
 */
package com.netease.ccrecordlive.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void configTableRoundTripFeedsRemoteConfig() {
        // 4 is the value read when no row is set.
        assertEquals(4, RemoteConfig.getNewLogToFileLevel());
        assertTrue(AppSettings.setDbConfigValue("new_log_to_file_level", "2"));
        assertEquals(2, RemoteConfig.getNewLogToFileLevel());
        // The row is replaced in place; a second row would leave the first value readable.
        assertTrue(AppSettings.setDbConfigValue("new_log_to_file_level", "6"));
        assertEquals(6, RemoteConfig.getNewLogToFileLevel());
        // An empty value reads as unset.
        assertTrue(AppSettings.setDbConfigValue("new_log_to_file_level", ""));
        assertEquals(4, RemoteConfig.getNewLogToFileLevel());
    }

    @Test
    public void onlineStringsFromTheServerAreReadBack() throws Exception {
        // The reply holds one entry with a key and value and one with only a key.
        JSONObject reply = new JSONObject(
                "{\"data\":{\"list\":[{\"key\":\"error_65535_3_12\",\"value\":\"开播失败\"},{\"key\":\"no_value\"}]}}");
        assertTrue(OnlineStringHelper.getInstance().importOnlineStrings(reply));
        // The test expects the first argument in its unsigned 16-bit form, so -1 becomes 65535 and
        // the lookup key is error_65535_3_12.
        assertEquals("开播失败", OnlineStringHelper.getErrorMessage((short) -1, (short) 3, 12, "默认"));
        // An entry stored without a value falls back to the given default.
        assertEquals("默认", OnlineStringHelper.getOnlineString("no_value", "默认"));

        // A reply without a list keeps the strings already stored.
        assertFalse(OnlineStringHelper.getInstance().importOnlineStrings(new JSONObject("{\"data\":{}}")));
        // The stored string is read here by its raw key rather than through the error triple.
        assertEquals("开播失败", OnlineStringHelper.getOnlineString("error_65535_3_12", "默认"));
    }
}

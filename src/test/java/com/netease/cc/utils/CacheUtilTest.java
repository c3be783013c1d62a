/*
 * Checks CacheUtil's keyed string cache. An encrypted JSON value is not stored in readable form
 * but decrypts back to the same text, saving under an existing key replaces the value, and
 * removeCache reports whether a row was deleted. The databases are closed after each test through
 * DbManager.
 */
package com.netease.cc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.cc.database.DbManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    @After
    public void closeDatabases() {
        DbManager.getInstance().closeAll();
    }

    @Test
    public void encryptedValueIsStoredScrambledAndReadBack() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"张三\",\"idcard\":\"110101199001011234\"}");
        CacheUtil.saveJson(json, "real_name_info");

        // getCache returns the stored form, while getEncryptedCache returns the decrypted value.
        String stored = CacheUtil.getCache("real_name_info");
        assertNotNull(stored);
        // Only checks that the ID number does not appear as plain text in the stored form.
        assertFalse(stored.contains("110101199001011234"));
        assertEquals(json.toString(), CacheUtil.getEncryptedCache("real_name_info"));

        // Saving under the same key replaces the value.
        CacheUtil.saveEncrypted("second", "real_name_info");
        assertEquals("second", CacheUtil.getEncryptedCache("real_name_info"));
    }

    @Test
    public void removeReportsWhetherARowWasDeleted() {
        CacheUtil.saveCache("value", "game_category");
        assertTrue(CacheUtil.removeCache("game_category"));
        assertNull(CacheUtil.getCache("game_category"));
        // The row is already gone, so a second remove deletes nothing and reports false.
        assertFalse(CacheUtil.removeCache("game_category"));
    }
}

package com.netease.ccrecordlive.activity.login.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calling-code list from the online config, kept in the database for the picker. */
@RunWith(RobolectricTestRunner.class)
public class CTCodeConfigHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void importedCodesAreStoredForThePicker() throws Exception {
        JSONObject reply = new JSONObject("{\"data\":["
                + "{\"cnm\":\"中国香港\",\"num\":\"852\",\"pinyin\":\"zhongguoxianggang\"},"
                + "{\"cnm\":\"澳大利亚\",\"num\":\"61\",\"pinyin\":\"aodaliya\"}]}");

        assertTrue(CTCodeConfigHelper.parseAndSaveCTCodes(context, reply));

        List<CTCodeModel> stored = CTCodeConfigHelper.loadCTCodeModels(context);
        assertEquals(2, stored.size());
        CTCodeModel hongKong = stored.get(0).num.equals("852") ? stored.get(0) : stored.get(1);
        assertEquals("中国香港", hongKong.cnm);
    }

    @Test
    public void aReplyWithoutCodesIsRefusedAndKeepsTheStoredList() throws Exception {
        CTCodeConfigHelper.parseAndSaveCTCodes(context,
                new JSONObject("{\"data\":[{\"cnm\":\"日本\",\"num\":\"81\",\"pinyin\":\"riben\"}]}"));

        assertFalse(CTCodeConfigHelper.parseAndSaveCTCodes(context, new JSONObject("{\"data\":[]}")));
        assertEquals(1, CTCodeConfigHelper.loadCTCodeModels(context).size());
    }
}

/*
 * Checks that calling codes from the online data land in the list
 * CTCodeConfigHelper.loadCTCodeModels reads, and that a reply with an empty data array is refused
 * without touching that list. The first test aims ServerUrls at a local Backend, fires the
 * request, then idles the main looper between checks so posted work can run.
 */
package com.netease.ccrecordlive.activity.login.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.cc.utils.OnlineDataManager;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.Backend;

/** The calling-code list from the online data, kept in the database for the picker. */
@RunWith(RobolectricTestRunner.class)
public class CTCodeConfigHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlineDataBringsTheCodesForThePicker() throws Exception {
        Backend backend = Backend.start(0, 0);
        try {
            // Set before requestOnlineData, so the request goes to this backend and not the
            // configured server.
            ServerUrls.setBaseUrl(backend.httpBaseUrl());

            OnlineDataManager.getInstance().requestOnlineData();

            // Polls for at most 10000 ms, idling the main looper and sleeping 20 ms each round. A
            // timeout leaves the loop quietly, and the assertion after it then fails.
            long end = System.currentTimeMillis() + 10000;
            while (!hasHongKong(CTCodeConfigHelper.loadCTCodeModels(context)) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(hasHongKong(CTCodeConfigHelper.loadCTCodeModels(context)));
        } finally {
            // Runs in the finally block, so the backend stops even when the wait or the assertion
            // fails.
            backend.stop();
        }
    }

    @Test
    public void aReplyWithoutCodesIsRefusedAndKeepsTheStoredList() throws Exception {
        // Seeds the store with one entry, so the refused reply below has something to leave
        // intact.
        CTCodeConfigHelper.parseAndSaveCTCodes(context,
                new JSONObject("{\"data\":[{\"cnm\":\"日本\",\"num\":\"81\",\"pinyin\":\"riben\"}]}"));

        // An empty data array makes parseAndSaveCTCodes return false, and the size check of 1
        // shows the seeded entry survived.
        assertFalse(CTCodeConfigHelper.parseAndSaveCTCodes(context, new JSONObject("{\"data\":[]}")));
        assertEquals(1, CTCodeConfigHelper.loadCTCodeModels(context).size());
    }

    /**
     * True only when one entry has both the code 852 and the name 中国香港, so an entry with the same
     * number and another name does not pass.
     */
    private static boolean hasHongKong(List<CTCodeModel> codes) {
        return codes.stream().anyMatch(code -> "852".equals(code.num) && "中国香港".equals(code.cnm));
    }
}

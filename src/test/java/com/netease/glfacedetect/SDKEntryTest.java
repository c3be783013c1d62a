/*
 * Robolectric tests of FaceDetectEntry.startVerify and the consent screen it opens, run against a
 * loopback HTTPS verification server. startEntry launches the entry from a plain host activity
 * with request code 7 and builds the consent screen from that intent. Every result the SDK reports
 * to the caller's callback is recorded in codes. One test agrees to the terms, sees capture start
 * after the server's procedure check, and hands a passing capture result back. The other closes
 * the screen and checks that only the SDK's own cache folder is cleared.
 */
package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.netease.glfacedetect.activity.FaceDetectActivity;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.model.SdkInitParam;
import com.netease.glfacedetect.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.faceverify.FaceVerifyServer;

/**
 * The SDK's entry (FaceDetectEntry.startVerify) and its consent screen (SDKEntryActivity) against
 * the loopback HTTPS verification service.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKEntryTest {

    private final FaceVerifyServer server = new FaceVerifyServer();
    /**
     * Results the callback received, in order. A passing result is stored negated, so 1 passed is
     * recorded as -1, while a failure keeps its positive code.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // No GlobalConfig is set here, because startVerify receives the token in its own
        // parameters.
        FaceDetectEntry.init(RuntimeEnvironment.getApplication());
        server.accounts.put("token-1", new FaceVerifyServer.Account("张三", "110101199001011234"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SDKEntryActivity startEntry(String token) {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The request code 7 given here must come back as the request code of the activity started
        // for a result.
        FaceDetectEntry.startVerify(host, new SdkInitParam.Builder().setToken(token).build(),
                (code, pass, ext) -> codes.add(pass ? -code : code), 7);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SDKEntryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        SDKEntryActivity entry = Robolectric.buildActivity(SDKEntryActivity.class, started.intent).setup().get();
        while (shadowOf(entry).getNextStartedActivity() != null) {
            // the list of started activities is shared: drop the entry's own start
        }
        return entry;
    }

    @Test
    public void consentScreenShowsMaskedIdentityStartsCaptureOnlyOnceAgreedAndReportsItsResult() {
        SDKEntryActivity entry = startEntry("token-1");
        TextView name = entry.findViewById(R.id.tv_name);
        // The masked identity appears only after the SDK's request to the server returns, so the
        // test waits for it instead of reading it at once.
        FaceTests.waitFor("masked identity", () -> "*三".equals(name.getText().toString()));
        // The ID number is 18 characters long. Keeping its first and last characters and starring
        // the rest gives 1 + 16 stars + 4.
        assertEquals("1****************4", ((TextView) entry.findViewById(R.id.tv_id_num)).getText().toString());

        entry.findViewById(R.id.tv_identify).performClick();
        FaceTests.waitFor("idle", () -> true);
        // Without the agreement box ticked, tapping the identify button starts nothing.
        assertNull(shadowOf(entry).getNextStartedActivity());

        entry.findViewById(R.id.iv_check).performClick();
        entry.findViewById(R.id.tv_identify).performClick();
        // Capture starts asynchronously, after the server has answered the procedure check, so the
        // test waits for the start to appear.
        FaceTests.waitFor("capture started", () -> shadowOf(entry).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult capture = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(FaceDetectActivity.class.getName(), capture.intent.getComponent().getClassName());
        assertEquals(1, capture.requestCode);
        assertTrue(server.paths.contains("/v1/certification/sdk/slim/procedure/check"));

        // The capture's result (1: passed) goes back to the caller.
        shadowOf(entry).receiveResult(capture.intent, 1, new Intent());
        assertEquals(1, shadowOf(entry).getResultCode());
        assertEquals(List.of(-1), codes);
    }

    @Test
    public void closingTheConsentScreenReportsUserClosedAndClearsOnlyTheSdkCache() throws Exception {
        SDKEntryActivity entry = startEntry("token-1");
        // This file sits in the app's cache root, outside the SDK's folder, and must survive the
        // close.
        File hostFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "host-image-cache");
        Files.write(hostFile.toPath(), new byte[]{1});
        File sdkFile = new File(FileUtils.getCacheDirPath(), "left-over.mp4");
        Files.write(sdkFile.toPath(), new byte[]{1});

        // Closing reports 1402, user closed. Because the pass extra's default is true, reading
        // false shows the extra was really set to false.
        entry.findViewById(R.id.tv_not_identify).performClick();
        assertTrue(hostFile.exists());
        assertFalse(sdkFile.exists());
        assertTrue(entry.isFinishing());
        assertEquals(1402, shadowOf(entry).getResultCode());
        assertFalse(shadowOf(entry).getResultIntent().getBooleanExtra("gl_face_detect_result_pass", true));
        assertEquals(List.of(1402), codes);
    }
}

/*
 * Robolectric tests of LoopUploadActivity against the loopback HTTPS verification server. The
 * helper writes a small video file and a report zip whose face_infos.json lists optimal frame
 * numbers. It then starts the upload screen with both paths and waits until the screen opens its
 * result page for a result. It checks that exactly two objects were stored and that the video file
 * was deleted. The tests then read the result page's intent: listed frames lead to a success page
 * after a bio-detect check, while an empty frame list is rejected with code 1100.
 */
package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.glfacedetect.activity.FaceDetectResultActivity;
import com.netease.glfacedetect.activity.LoopUploadActivity;
import com.netease.glfacedetect.model.SdkInitParam;
import com.netease.glfacedetect.utils.FileUtils;
import com.netease.glfacedetect.utils.GlobalConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.faceverify.FaceVerifyServer;

/**
 * Upload and verify (LoopUploadActivity): the video and the report zip go to the NOS store with
 * tokens from the HTTPS service, which then checks and validates them.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadAndVerifyTest {

    private final FaceVerifyServer server = new FaceVerifyServer();

    @Before
    public void setUp() throws Exception {
        FaceDetectEntry.init(RuntimeEnvironment.getApplication());
        // The upload asks the server for tokens under this SDK token. It matches the account key
        // registered on the next line.
        GlobalConfig.setConfig(new SdkInitParam.Builder().setToken("token-1").build());
        server.accounts.put("token-1", new FaceVerifyServer.Account("张三", "110101199001011234"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The frames passed in become the report's optimal_frame_num array, which decides whether
     * verification can succeed.
     */
    private ShadowActivity.IntentForResult uploadAndVerify(JSONArray optimalFrames) throws Exception {
        File video = new File(FileUtils.getCacheDirPath(), "capture");
        // The video's content is a handful of bytes. Only its path and its removal after upload
        // are checked.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3});
        File zip = new File(FileUtils.getCacheDirPath(), "face_infos.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("face_infos.json"));
            // The report is written as UTF-8 JSON inside a single zip entry named face_infos.json.
            out.write(new JSONObject().put("optimal_frame_num", optimalFrames).toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoopUploadActivity.class)
                .putExtra("videoPath", video.getPath()).putExtra("zipPath", zip.getPath());
        LoopUploadActivity upload = Robolectric.buildActivity(LoopUploadActivity.class, intent).setup().get();
        // Uploading and verifying run off the main thread. The result page is opened for a result
        // only at the end, so its start marks the whole flow as done.
        FaceTests.waitFor("result page", () -> shadowOf(upload).peekNextStartedActivityForResult() != null);
        // Two objects means both the video and the report zip were uploaded, whatever the
        // verification outcome.
        assertEquals(2, server.objects.size());
        // The video is deleted once uploaded, in both the passing and the rejected case.
        assertFalse(video.exists());
        return shadowOf(upload).getNextStartedActivityForResult();
    }

    @Test
    public void uploadsBothFilesThenChecksAndValidatesToASuccessPage() throws Exception {
        // The frame numbers are given as strings "2" and "5". With them the flow reaches a success
        // page of type 1 and code 1.
        ShadowActivity.IntentForResult result = uploadAndVerify(new JSONArray().put("2").put("5"));
        assertEquals(FaceDetectResultActivity.class.getName(), result.intent.getComponent().getClassName());
        assertEquals(1, result.intent.getIntExtra("result_type", 0));
        assertEquals(1, result.intent.getIntExtra("code", 0));
        assertEquals("认证通过", result.intent.getStringExtra("result_tip"));
        // This path shows the server's bio-detect check was called during the flow.
        assertTrue(server.paths.contains("/v1/certification/sdk/slim/bio-detect/check"));
    }

    @Test
    public void aReportWithoutLightingFramesIsRejected() throws Exception {
        // An empty frame list is rejected after both uploads. The page gets result type 2 and code
        // 1100.
        ShadowActivity.IntentForResult result = uploadAndVerify(new JSONArray());
        assertEquals(2, result.intent.getIntExtra("result_type", 0));
        assertEquals(1100, result.intent.getIntExtra("code", 0));
    }
}

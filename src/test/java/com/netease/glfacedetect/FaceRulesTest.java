/*
 * Robolectric tests of four rules the face SDK keeps. A plain-HTTP service address fails the way a
 * network error does, with status 400, and nothing reaches the server's object store. Refusing the
 * camera explanation dialog ends capture with result code 1401. Zipping a capture folder keeps its
 * subfolders, and the folder can then be deleted whole. The navigation-bar flag follows the
 * qemu.hw.mainkeys system property. Each test gets its own verification server: setUp registers
 * one account and starts it, and tearDown stops it.
 */
package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.netease.cloud.nos.android.task.h;
import com.netease.glfacedetect.activity.FaceDetectActivity;
import com.netease.glfacedetect.activity.report.ClientInfoApi;
import com.netease.glfacedetect.http.ApiUrls;
import com.netease.glfacedetect.http.result.HttpResult;
import com.netease.glfacedetect.model.IdMaskResult;
import com.netease.glfacedetect.model.SdkInitParam;
import com.netease.glfacedetect.utils.FileUtils;
import com.netease.glfacedetect.utils.GlobalConfig;
import com.netease.glfacedetect.utils.ScreenUtils;
import com.netease.glfacedetect.utils.ZipUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import standin.faceverify.FaceVerifyServer;

/**
 * Rules the face SDK's jobs rest on: its API is spoken over HTTPS only, and capture needs the
 * camera.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRulesTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with a fresh server
     * and empty object and path records.
     */
    private final FaceVerifyServer server = new FaceVerifyServer();

    @Before
    public void setUp() throws Exception {
        FaceDetectEntry.init(RuntimeEnvironment.getApplication());
        // The token set here is the key that the account is registered under on the next line, so
        // the SDK's requests and the server's account match.
        GlobalConfig.setConfig(new SdkInitParam.Builder().setToken("token-1").build());
        server.accounts.put("token-1", new FaceVerifyServer.Account("张三", "110101199001011234"));
        // The server is started only after its account is put, so the account is already there
        // when the first request arrives.
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPlainHttpServerIsRefusedAsANetworkError() {
        // The NOS store of the test service answers plain HTTP on this machine.
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, System.getProperty(h.URL_PROPERTY));
        // The reply is handed back through a callback that may run on another thread, so an
        // AtomicReference carries it, and waitFor polls it while the main looper runs.
        AtomicReference<HttpResult<IdMaskResult>> reply = new AtomicReference<>();
        new ClientInfoApi().reportClientInfo("{}", reply::set);
        FaceTests.waitFor("reply", () -> reply.get() != null);
        assertEquals(400, reply.get().getStatus().getCode());
        // An empty object store shows the refused call stored nothing.
        assertTrue(server.objects.isEmpty());
    }

    @Test
    public void refusingTheCameraEndsCaptureWithCameraDenied() {
        // setup() runs create, start and resume, so by the time it returns, the camera explanation
        // dialog is the latest dialog shown.
        FaceDetectActivity capture = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("相机:支持您通过相机功能,与我们产品进行信息交互等",
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The left button of that dialog is the refusal. It finishes the capture screen with 1401
        // rather than leaving it open.
        dialog.findViewById(R.id.layout_left).performClick();
        assertTrue(capture.isFinishing());
        assertEquals(1401, shadowOf(capture).getResultCode());
    }

    @Test
    public void captureFolderIsZippedWithItsFoldersAndCleared() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "origin");
        // One file sits at the folder's root and one in each of two subfolders. Each file holds
        // its own relative path as its bytes.
        for (String path : new String[] {"face.jpg", "a/face.jpg", "b/face.jpg"}) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), path.getBytes());
        }
        File zip = new File(root.getParentFile(), "origin.zip");
        ZipUtils.zipDirectory(root.getPath(), zip.getPath());
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
        }
        // Entries are sorted before comparing because the test does not rely on the order of the
        // zip's entries. Only the relative names, with '/' between folders, must match.
        Collections.sort(names);
        assertEquals(Arrays.asList("a/face.jpg", "b/face.jpg", "face.jpg"), names);

        // The return value must be true, and the root itself must be gone, not just its contents.
        assertTrue("a cleared folder reports success", FileUtils.deleteDirectory(root, true));
        assertFalse(root.exists());
    }

    @Test
    public void navigationBarFollowsTheSystemOverride() {
        // The override must come before init, because init is where ScreenUtils reads the property
        // into hasNavBar. A value of "0" means the keys are not hardware, so a bar is expected.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        ScreenUtils.init(RuntimeEnvironment.getApplication());
        assertTrue(ScreenUtils.hasNavBar);
    }
}

/*
 * Drives WBShareActivity under Robolectric with a share client package registered through
 * ShareClients.install, and checks what the screen starts and what it reports. Each test builds
 * the activity from an intent whose "type" extra picks the kind of content, takes the post intent
 * the screen started for result from its ShadowActivity, then feeds a reply back. The outcome is
 * read as a ShareCallBack from the last broadcast the application sent. The image test serves a
 * PNG from a loopback HttpServer that a latch holds back, so the post can be seen to wait for the
 * download while the main looper keeps running.
 */
package com.netease.ccrecordlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.netease.cc.share.Channel;
import com.netease.cc.share.ShareCallBack;
import com.netease.cc.share.ShareClients;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WBShareActivityTest {

    private Application app;

    @Before
    public void installWeibo() {
        app = RuntimeEnvironment.getApplication();
        // Registers the client package before each test; withoutWeiboTheScreenCloses deletes it
        // again through the shadow package manager to take the other branch.
        ShareClients.install("com.sina.weibo", null);
    }

    /**
     * Only the newest broadcast is read, so call this after the reply has been delivered; with no
     * broadcasts at all, get(-1) throws.
     */
    private ShareCallBack lastShareResult() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.netease.cc.share.action", last.getAction());
        return (ShareCallBack) last.getSerializableExtra("ShareCallBack");
    }

    @Test
    public void webPageGoesToWeiboAndItsResultIsReported() {
        Intent intent = new Intent(app, WBShareActivity.class)
                .putExtra("type", 3)
                .putExtra("webpageUrl", "http://127.0.0.1/live/1")
                .putExtra("title", "标题")
                .putExtra("description", "描述")
                .putExtra("thumbPath", "");
        // setup() runs create, start and resume, so when content needs no download the post has
        // already been started for result by the time it returns.
        ActivityController<WBShareActivity> controller = Robolectric.buildActivity(WBShareActivity.class, intent).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult post = shadow.getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", post.intent.getPackage());
        assertTrue(post.intent.getStringExtra(Intent.EXTRA_TEXT).contains("描述"));

        // receiveResult hands the reply to the activity as its activity result; RESULT_OK with
        // errCode 0 must come out as resultCode 0 on the Weibo channel and finish the screen.
        shadow.receiveResult(post.intent, Activity.RESULT_OK, new Intent().putExtra("errCode", 0));
        ShareCallBack result = lastShareResult();
        assertEquals(Channel.WEIBO, result.resultChannel);
        assertEquals(0, result.resultCode);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cancelledPostIsReportedAsCancel() {
        Intent intent = new Intent(app, WBShareActivity.class).putExtra("type", 0).putExtra("content", "文字");
        ActivityController<WBShareActivity> controller = Robolectric.buildActivity(WBShareActivity.class, intent).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.IntentForResult post = shadow.getNextStartedActivityForResult();
        // The cancel reply carries no data intent at all, and it must be reported as resultCode 1
        // rather than the 0 of a completed post.
        shadow.receiveResult(post.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, lastShareResult().resultCode);
    }

    /** An http image is fetched off the main thread; the post goes out once it has arrived. */
    @Test
    public void httpImageIsDownloadedOffTheMainThread() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 20×20 ARGB image is encoded once into memory; the handler sends these same bytes for
        // every request.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Holds the HTTP handler until the test has checked that no post was started yet, which
        // fixes the before/after order.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port on the loopback interface; backlog 0 asks for
        // the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cover.png", exchange -> {
            try {
                // Waits at most 3 s, so if the test fails before countDown the handler still
                // answers instead of blocking the server thread.
                release.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] bytes = png.toByteArray();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
            Intent intent = new Intent(app, WBShareActivity.class).putExtra("type", 1).putExtra("imagePath", url);
            ActivityController<WBShareActivity> controller = Robolectric.buildActivity(WBShareActivity.class, intent).setup();
            ShadowActivity shadow = shadowOf(controller.get());
            // The screen is up while the image is still on its way.
            ShadowActivity.IntentForResult post = shadow.getNextStartedActivityForResult();
            assertNull(post);
            release.countDown();
            // Polls for up to 5 s of real time: every 20 ms it runs queued main-looper work and
            // looks again for the started post. If the deadline passes, post stays null and the
            // next line fails with a NullPointerException.
            long deadline = System.currentTimeMillis() + 5000;
            while (post == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                post = shadow.getNextStartedActivityForResult();
            }
            assertEquals("com.sina.weibo", post.intent.getPackage());
        } finally {
            // stop(0) closes the server without waiting for exchanges in progress, and runs even
            // when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void withoutWeiboTheScreenCloses() {
        // With the package gone the screen finishes during setup and starts nothing for result.
        shadowOf(app.getPackageManager()).deletePackage("com.sina.weibo");
        Intent intent = new Intent(app, WBShareActivity.class).putExtra("type", 0).putExtra("content", "文字");
        ActivityController<WBShareActivity> controller = Robolectric.buildActivity(WBShareActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }
}

/*
 * Tests ShareHelper.share channel by channel against client packages that ShareClients fakes as
 * installed. setUp puts WeChat and QQ app IDs into the application's meta-data and writes a
 * 300x300 PNG to the cache directory, whose path every test passes as the thumbnail. Each test
 * then checks what the share left behind: the intent started from the host activity, the result
 * broadcast, a toast, or the clipboard.
 */
package com.netease.cc.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.netease.ccrecordlive.WBShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    private Application app;
    private Activity activity;
    private String thumbPath;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // The IDs are written into the package info's metaData, so code reading the application's
        // meta-data sees them.
        metaData.putString("WEIXIN_APP_ID", "wx0000000000000001");
        metaData.putString("QQ_APP_ID", "100000001");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File thumb = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            // A real PNG on disk, so the WeChat path can build thumbnail bytes from it, as checked
            // by the thumbData assertion.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        thumbPath = thumb.getPath();
    }

    /**
     * Every broadcast recorded on the application, oldest first.
     */
    private List<Intent> shareResults() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void weChatShareReachesTheWeChatPackage() throws Exception {
        // WeChat is faked as installed with the signature ShareClients supplies; the non-null
        // check keeps a missing signature from being installed silently.
        Signature weChat = ShareClients.weChatSignature();
        assertNotNull(weChat);
        ShareClients.install("com.tencent.mm", weChat);
        ShareHelper.getInstance().share(activity, Channel.WEIXIN, "http://127.0.0.1/live/1", "标题", "描述", thumbPath);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
        // Rebuilds the SDK request from the intent's extras so its fields can be checked. Scene 0
        // is the SDK's chat-session scene.
        req.fromBundle(sent.getExtras());
        assertEquals(0, req.scene);
        assertEquals("标题", req.message.title);
        assertEquals("http://127.0.0.1/live/1",
                ((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void qqShareHandsTheLinkToQqAndReportsTheResult() {
        ShareClients.install("com.tencent.mobileqq", null);
        ShareHelper.getInstance().share(activity, Channel.QQ, "http://127.0.0.1/live/1", "标题", "描述", thumbPath);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("http://127.0.0.1/live/1", sent.getStringExtra("targetUrl"));
        // The QQ path broadcasts its result right after handing the link over, here with code 0.
        Intent result = shareResults().get(shareResults().size() - 1);
        assertEquals("com.netease.cc.share.action", result.getAction());
        ShareCallBack callBack = (ShareCallBack) result.getSerializableExtra("ShareCallBack");
        assertEquals(Channel.QQ, callBack.resultChannel);
        assertEquals(0, callBack.resultCode);
    }

    @Test
    public void weiboShareOpensTheWeiboShareScreenWithTheWebPage() {
        ShareClients.install("com.sina.weibo", null);
        ShareHelper.getInstance().share(activity, Channel.WEIBO, "http://127.0.0.1/live/1", "标题", "描述", thumbPath);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Weibo is handled by an in-app screen that receives the page URL and thumbnail path as
        // extras, rather than by starting the Weibo package directly.
        assertEquals(WBShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("type", 0));
        assertEquals("http://127.0.0.1/live/1", started.getStringExtra("webpageUrl"));
        assertEquals(thumbPath, started.getStringExtra("thumbPath"));
    }

    @Test
    public void missingClientOnlyTellsTheUser() {
        // Nothing is installed in this test, so WeChat is absent.
        ShareHelper.getInstance().share(activity, Channel.WEIXIN, "http://127.0.0.1/live/1", "标题", "描述", thumbPath);
        assertEquals("您尚未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // No intent was started, so the toast is the only effect.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void copyShareCopiesTheRoomLink() {
        // URL, title and description are null; only the fixed prefix of the copied text is
        // checked.
        ShareHelper.getInstance().share(activity, Channel.COPY_SHARE, null, null, null, thumbPath);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().startsWith("欢迎大家来我的直播间捧场："));
    }
}

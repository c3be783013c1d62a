package com.netease.cc.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.netease.ccrecordlive.controller.login.event.MessageEvent;
import com.netease.ccrecordlive.wxapi.WXEntryActivity;
import com.netease.ccrecordlive.yxapi.YXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The activities the share clients answer through: each turns the answer into a share result. */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShareCallBack lastShareResult() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.netease.cc.share.action", last.getAction());
        return (ShareCallBack) last.getSerializableExtra("ShareCallBack");
    }

    public static class AuthCodes {
        final List<String> codes = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            codes.add(event.message);
        }
    }

    @Test
    public void weChatShareAnswerBecomesAShareResult() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = "1700000000000";
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        activity.onResp(resp);
        assertEquals(Channel.WEIXIN, lastShareResult().resultChannel);
        assertEquals(1, lastShareResult().resultCode);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatAuthAnswerPostsTheCode() {
        AuthCodes codes = new AuthCodes();
        EventBus.getDefault().register(codes);
        try {
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "auth-code-1";
            activity.onResp(resp);
            assertEquals("[auth-code-1]", codes.codes.toString());
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(codes);
        }
    }

    /** Yixin cannot be reached: the SDK answers through the entry activity with "send failed". */
    @Test
    public void yixinAnswerBecomesAShareResult() {
        PackageInfo info = new PackageInfo();
        info.packageName = "im.yixin";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "im.yixin";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).checkActivities(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.getInstance().share(host, Channel.YIXINTL, "http://127.0.0.1/live/1", "标题", "描述", "");

        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(YXEntryActivity.class.getName(), answer.getComponent().getClassName());
        YXEntryActivity entry = Robolectric.buildActivity(YXEntryActivity.class, answer).setup().get();
        assertEquals(Channel.YIXINTL, lastShareResult().resultChannel);
        assertEquals(2, lastShareResult().resultCode);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}

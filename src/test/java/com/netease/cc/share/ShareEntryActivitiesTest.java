/*
 * Robolectric tests that feed WeChat and Yixin SDK response objects to their entry activities and
 * check what each one produces. Depending on the response, that is a broadcast carrying a
 * ShareCallBack, an EventBus MessageEvent holding an auth code, a toast, and the entry activity
 * finishing. lastShareResult reads the newest broadcast recorded on the application, so each share
 * assertion depends on the entry activity having broadcast first. One test also starts a local
 * Backend and the live-setup screen, then checks that a successful WeChat share lets a live that
 * was waiting on it go on to its non-Wi-Fi prompt.
 */
package com.netease.cc.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import android.os.Looper;
import android.widget.TextView;

import com.netease.cclive.projectionscreen.service.ScreenLiveService;
import com.netease.ccrecordlive.activity.choose.ParameterConfigActivity;
import com.netease.ccrecordlive.activity.choose.model.GameCategoryInfo;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.activity.choose.model.ChannelHistoryModel;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.Backend;

/** The activities the share clients answer through: each turns the answer into a share result. */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the newest broadcast recorded on the application, asserts its action and unpacks the
     * serialized ShareCallBack extra. If nothing has been broadcast, the list is empty and get(-1)
     * throws IndexOutOfBoundsException.
     */
    private ShareCallBack lastShareResult() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.netease.cc.share.action", last.getAction());
        return (ShareCallBack) last.getSerializableExtra("ShareCallBack");
    }

    /**
     * EventBus subscriber that records the message of each MessageEvent delivered while it is
     * registered, in arrival order.
     */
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
        // A user-cancel error code; the assertions below expect it to map to result code 1 and the
        // cancel toast.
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
        // Registration is on the process-wide default bus, so the finally block unregisters it and
        // later tests do not keep feeding this collector.
        EventBus.getDefault().register(codes);
        try {
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "auth-code-1";
            activity.onResp(resp);
            // Comparing the list's string form checks that exactly one code, the one in the
            // response, was posted.
            assertEquals("[auth-code-1]", codes.codes.toString());
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(codes);
        }
    }

    @Test
    public void shareResultStartsTheLiveThatWaitedForIt() throws Exception {
        Backend backend = Backend.start(0, 0);
        // The live-setup screen's requests go to the local backend started above.
        ServerUrls.setBaseUrl(backend.httpBaseUrl());
        UserSettings.setLoginState(true);
        // The live-setup screen binds the projection service; the host hands it the service's binder.
        Intent bind = new Intent(app, ScreenLiveService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.setupService(ScreenLiveService.class).onBind(bind));
        // setup() runs the screen through create, start and resume, so it binds the service
        // registered above before the test continues.
        ActivityController<ParameterConfigActivity> screen = Robolectric.buildActivity(ParameterConfigActivity.class).setup();
        try {
            GameCategoryInfo category = new GameCategoryInfo();
            category.gametype = "1001";
            // The session holder is a singleton, so these values stay visible to the screen's
            // start path for the rest of the test.
            ChooseSessionHolder.getInstance().selectedCategory = category;
            ChooseSessionHolder.getInstance().channelHistory = new ChannelHistoryModel();
            // The start tap shared to the chosen channel: the live waits for the share's result.
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen.get(), "liveStartUi"), "shareCheckPending", true);

            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.transaction = "1700000000000";
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            entry.onResp(resp);
            // Set before the looper is idled, so the queued work after the share result runs while
            // the setup screen is the current activity.
            AppContext.getInstance().currentActivity = screen.get();
            shadowOf(Looper.getMainLooper()).idle();
            // Not on Wi-Fi: the live asks first.
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("非wifi"));
        } finally {
            // Runs even when an assertion fails, so the screen is torn down and the backend's
            // ports are released.
            screen.pause().stop().destroy();
            backend.stop();
        }
    }

    /**
     * Gathers all visible text under a view. A TextView returns its own text, a ViewGroup joins
     * each child's text followed by a newline, and any other view gives an empty string. For
     * example, a group holding TextViews "a" and "b" yields "a\nb\n".
     */
    private static String texts(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }

    /** Yixin cannot be reached: the SDK answers through the entry activity with "send failed". */
    @Test
    public void yixinAnswerBecomesAShareResult() {
        ShareClients.install("im.yixin", null);
        // With activity checks on, starting an intent that no installed activity resolves throws,
        // as it would on a device.
        shadowOf(app).checkActivities(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.getInstance().share(host, Channel.YIXINTL, "http://127.0.0.1/live/1", "标题", "描述", "");

        // The SDK's answer is the intent that starts the entry activity, so the entry is built
        // with that intent.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(YXEntryActivity.class.getName(), answer.getComponent().getClassName());
        YXEntryActivity entry = Robolectric.buildActivity(YXEntryActivity.class, answer).setup().get();
        assertEquals(Channel.YIXINTL, lastShareResult().resultChannel);
        // Code 2 is what this send failure maps to, against 1 for a cancel and 0 for the QQ
        // success in ShareHelperTest.
        assertEquals(2, lastShareResult().resultCode);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}

package com.netease.cc.zhimaauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.net.Uri;
import android.widget.EditText;


import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;

import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;
import com.netease.ccrecordlive.activity.login.views.CustomLoginInputView;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.LoginManager;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.loginapi.URSClient;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.backend.Backend;
import standin.backend.Store;

/**
 * Zhima real-name verification of a logged-in user against the backend stand-in: the verification
 * screen (name and ID, the certification opened, the return from it checked and the real name put
 * on record) and the refresh of the contract state (signed, may go live) before and after signing.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhimaAuthFlowsTest {

    private Backend backend;
    private Store.User user;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        backend = Backend.start(0, 0);
        System.setProperty(URSClient.BASE_URL_PROPERTY, backend.httpBaseUrl());
        ServerUrls.setBaseUrl(backend.httpBaseUrl());
        app.getSharedPreferences("com.netease.cc.app.setting", Context.MODE_PRIVATE).edit()
                .putString("debugTcpConnectIp", "127.0.0.1").putInt("debugTcpConnectPort", backend.tcpPort()).commit();
        TcpClient.getInstance().close();
        TcpConnectionController.resetConnecting();
        TcpConnectionController.getInstance().connect(app);
        waitFor(() -> !backend.sessions().isEmpty() && backend.sessions().get(0).device != null);

        backend.store.addAccount("zhima@example.com", "pw123456");
        MailLoginActivity login = open(MailLoginActivity.class, MailLoginActivity.createIntent(app)).get();
        ((CustomLoginInputView) login.findViewById(R.id.input_username)).getEditText().setText("zhima@example.com");
        ((CustomLoginInputView) login.findViewById(R.id.input_password)).getEditText().setText("pw123456");
        // ButterKnife's click debounce is process-wide and is lifted by a post on the clicked view: a
        // view that went away first (an earlier test's) leaves it on.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        login.findViewById(R.id.txt_submit).performClick();
        waitFor(() -> LoginManager.getInstance().isLoggedIn() && UInfoController.getInstance().userDetailInfo != null);
        user = backend.store.account("zhima@example.com", false).user;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        LoginManager.getInstance().logout();
        UInfoController.getInstance().userDetailInfo = null;
        TcpClient.getInstance().close();
        backend.stop();
    }

    @Test
    public void nameAndIdAreCertifiedAndTheRealNameGoesOnRecord() throws Exception {
        UserSettings.setUserToken("13800000000");
        RealNameAuthUtil.setSignedSignAgreement(true);
        RealNameAuthUtil.setUpgradeForSignAgreement(false);
        ActivityController<ZhimaAuthActivity> controller = open(ZhimaAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZhimaAuthActivity.class));
        ZhimaAuthActivity screen = controller.get();
        View fill = screen.getSupportFragmentManager().findFragmentByTag("AuthFillInfoFragment").getView();
        ((EditText) fill.findViewById(R.id.et_real_name)).setText("张三");
        ((EditText) fill.findViewById(R.id.et_identity_info)).setText("110101199001011237");
        fill.findViewById(R.id.tv_auth_next_step).performClick();

        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("AuthReviewAuthFragment") != null);
        String bizNo = UserSettings.getZhiMaBizno();
        assertFalse(bizNo.isEmpty());

        // Back from the certification page.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ccrecord://zhima?biz_no=" + bizNo)));
        waitFor(screen::isFinishing);
        assertEquals("张三", backend.authApi.identity(user.uid).name);
    }

    @Test
    public void contractStateIsRefreshedBeforeAndAfterSigning() throws Exception {
        RealNameAuthUtil.setSignedSignAgreement(true);
        RealNameAuthUtil.setCanLiveSignAgreement(true);
        new RealNameStatusRequest().fetchRealNameState();
        waitFor(() -> !RealNameAuthUtil.isSignedSignAgreement() && !RealNameAuthUtil.canLiveSignAgreement());

        final JSONObject[] signed = {null};
        new RealNameStatusRequest().fetchUpgradeState(new JwtCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                signed[0] = response;
            }

            @Override
            public void onFailure(Exception e, int code) {
            }
        });
        waitFor(() -> signed[0] != null);
        assertEquals("OK", signed[0].optString("code"));
        new RealNameStatusRequest().fetchRealNameState();
        waitFor(() -> RealNameAuthUtil.isSignedSignAgreement() && RealNameAuthUtil.canLiveSignAgreement());
        assertFalse(RealNameAuthUtil.isUpgradeForSignAgreement());
    }

    private <T extends android.app.Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}

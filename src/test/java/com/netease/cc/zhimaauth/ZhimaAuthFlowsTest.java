package com.netease.cc.zhimaauth;

import static com.netease.ccrecordlive.BackendTestSupport.idle;
import static com.netease.ccrecordlive.BackendTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import android.net.Uri;
import android.widget.EditText;

import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.realnameauth.RealNameAuthUtil;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.BackendTestSupport;
import com.netease.ccrecordlive.LoggedInTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Zhima real-name verification of a logged-in user against the backend stand-in: the verification
 * screen (name and ID, the certification opened, the return from it checked and the real name put
 * on record) and the refresh of the contract state (signed, may go live) before and after signing.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhimaAuthFlowsTest extends LoggedInTestBase {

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
        // The login's own contract check lands first (a new user: not signed), so the first wait
        // below is met by this test's fetch and not by that check's reply.
        waitFor(() -> !RealNameAuthUtil.isSignedSignAgreement());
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
}

/*
 * Robolectric tests that one base URL drives both the ServerUrls fields and the ApiUrls builders.
 * They also check that switching to the dev environment in debug mode keeps that base. The tests
 * change static state and restore it so later tests see the usual values.
 */
package com.netease.ccrecordlive.constants;

import static org.junit.Assert.assertEquals;

import com.netease.cc.common.okhttp.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {

    @Test
    public void baseUrlPointsServerUrlsAndApiUrlsAtOneServer() {
        // The base carries a trailing slash, yet the expected URLs hold a single slash before each
        // path.
        ServerUrls.setBaseUrl("http://127.0.0.1:18080/");

        assertEquals("http://127.0.0.1:18080/mlbs/getmoblink", ServerUrls.mobLinkUrl);
        assertEquals("http://127.0.0.1:18080/v1/moblogin/check", ServerUrls.mobloginCheckUrl);
        assertEquals("http://127.0.0.1:18080/services/initMobApp", ServerUrls.initMobAppUrl);
        assertEquals("http://127.0.0.1:18080/v1/liverecord/get_user_switch",
                ApiUrls.buildApiUrl(ServerUrls.USER_INFO_STATE));
        assertEquals("http://127.0.0.1:18080/a.html", ApiUrls.buildWebUrl("/a.html"));
        assertEquals("http://127.0.0.1:18080/b.html", ApiUrls.buildFeUrl("/b.html"));
        assertEquals("http://127.0.0.1:18080/user/zhima_realname_submit_info",
                ApiUrls.buildImageUrl(ServerUrls.WITHDRAW_AUTH_SUBMIT));
    }

    @Test
    public void baseUrlOutlivesTheSwitchToTheDevEnvironment() {
        // Without a trailing slash the base gives the same URLs as the form with one.
        ServerUrls.setBaseUrl("http://127.0.0.1:18080");
        ServerUrls.debugMode = true;
        try {
            // The dev switch runs with debugMode on, and the URLs must still point at the base set
            // above.
            ServerUrls.useDevEnvironment();
            assertEquals("http://127.0.0.1:18080/mlbs/getmoblink", ServerUrls.mobLinkUrl);
            assertEquals("http://127.0.0.1:18080/api/getaudiostream/", ServerUrls.AUDIO_STREAM_URL);
            assertEquals("http://127.0.0.1:18080/v1/x", ApiUrls.buildApiUrl("/v1/x"));
        } finally {
            // Resets debugMode and serverPort to the values the rest of the suite expects.
            ServerUrls.debugMode = false;
            ServerUrls.serverPort = 8080;
        }
    }
}

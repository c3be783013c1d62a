/*
 * Robolectric tests of the result page and the in-SDK web page. Each result page is built from an
 * intent whose extras choose its outcome. The tests read the action button and tip, then click or
 * let the looper's clock run to see which result code the page finishes with. The web page test
 * checks the loaded URL, user agent and cache folder, then walks back through a two-entry history.
 */
package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.glfacedetect.activity.FaceDetectResultActivity;
import com.netease.glfacedetect.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The result page (FaceDetectResultActivity) and the SDK's web page (WebActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ResultAndWebPageTest {

    /**
     * Builds and fully sets up a result page. result_type and code choose the outcome, and
     * is_on_process is passed through to the page.
     */
    private static FaceDetectResultActivity result(int type, int code, boolean onProcess) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectResultActivity.class)
                .putExtra("result_type", type).putExtra("code", code).putExtra("result_tip", "")
                .putExtra("is_on_process", onProcess);
        return Robolectric.buildActivity(FaceDetectResultActivity.class, intent).setup().get();
    }

    private static String action(FaceDetectResultActivity page) {
        return ((TextView) page.findViewById(R.id.tv_action)).getText().toString();
    }

    @Test
    public void successPageCountsDownAndClosesWithPassed() {
        // Type 1 with code 1 is the success case. Idling once runs the first countdown step, which
        // shows 3 seconds left.
        FaceDetectResultActivity page = result(1, 1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("立即关闭（3s）", action(page));
        assertFalse(page.isFinishing());
        // Moving the paused looper's clock on by three seconds runs the rest of the countdown. The
        // page then finishes by itself with result code 1, the code it was built with.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf(page).getResultCode());
    }

    @Test
    public void retryableCodesOfferARetryAndOthersMapToTheirResult() {
        // Code 444 is retryable. The button offers a retry, and clicking it returns -1000 so the
        // caller can start over.
        FaceDetectResultActivity timeout = result(3, 444, true);
        assertEquals("返回重试", action(timeout));
        assertEquals("已超时，请重试", ((TextView) timeout.findViewById(R.id.tv_result_tip)).getText().toString());
        timeout.findViewById(R.id.tv_action).performClick();
        assertEquals(-1000, shadowOf(timeout).getResultCode());

        // Code 804 is not retryable. The button only closes the page, and the code maps to result
        // 1301.
        FaceDetectResultActivity expired = result(3, 804, true);
        assertEquals("关闭", action(expired));
        expired.findViewById(R.id.tv_action).performClick();
        assertEquals(1301, shadowOf(expired).getResultCode());
    }

    @Test
    public void webPageLoadsTheUrlAndBackWalksItsHistoryFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "https://127.0.0.1/privacy.html");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web);
        assertEquals("https://127.0.0.1/privacy.html", shadowOf(web).getLastLoadedUrl());
        // The SDK appends its own tag to the WebView's default user agent rather than replacing
        // it.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" gl_Identify/1.1"));
        assertTrue(new java.io.File(page.getCacheDir(), "temp").isDirectory());

        // Two history entries let the first back press go back a page, recorded as one goBack
        // call, without finishing the page.
        shadowOf(web).pushEntryToHistory("https://127.0.0.1/privacy.html");
        shadowOf(web).pushEntryToHistory("https://127.0.0.1/more.html");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // With only one entry left there is nowhere to go back to, so this press finishes the
        // page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}

/*
 * Checks under Robolectric that both ToastUtil overloads put their text in the latest toast. It
 * also checks that, once a toast has gone through showToastWithHook, an exception thrown by a
 * message on the toast's internal handler does not escape dispatchMessage.
 */
package com.netease.cc.widget;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.ccrecordlive.application.AppContext;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class ToastUtilTest {

    @Test
    public void showsTheText() {
        ToastUtil.showToast(RuntimeEnvironment.getApplication(), "已复制", Toast.LENGTH_SHORT);
        // Idling the main looper runs any work showToast queued there, so the latest-toast read
        // sees this call's text and not an earlier one.
        ShadowLooper.idleMainLooper();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        ToastUtil.showToast("复制失败");
        ShadowLooper.idleMainLooper();
        assertEquals("复制失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorWhileTheSystemShowsTheToastIsCaught() throws Exception {
        Toast toast = Toast.makeText(RuntimeEnvironment.getApplication(), "x", Toast.LENGTH_SHORT);
        ToastUtil.showToastWithHook(toast);
        // Reaches the framework Toast's private mTN object and its mHandler by reflection; if
        // either field name is absent, getDeclaredField throws and the test fails.
        Field tnField = Toast.class.getDeclaredField("mTN");
        tnField.setAccessible(true);
        Object tn = tnField.get(toast);
        Field handlerField = tn.getClass().getDeclaredField("mHandler");
        handlerField.setAccessible(true);
        Handler handler = (Handler) handlerField.get(tn);

        // dispatchMessage runs the callback on this thread, and there is no assertion: the test
        // passes only if the IllegalStateException is kept from propagating.
        handler.dispatchMessage(Message.obtain(handler, () -> {
            throw new IllegalStateException("window token gone");
        }));
    }
}

/*
 * Drives the shadowed ConnectivityManager through three states (Wi-Fi, LTE mobile, and no active
 * network) and checks what NetworkUtil reports for each. Wi-Fi must give type 1 and isWifi. LTE
 * must give type 4 with the name "4g". A null active network must give type 0 and report no
 * network available.
 */
package com.netease.cc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void typeFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // newInstance takes the detailed state, the connection type, the subtype, the availability
        // and the state, with the subtype left at 0 for Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // 1 means Wi-Fi to the update download and the web pages.
        assertEquals(1, NetworkUtil.getNetworkType(context));
        assertTrue(NetworkUtil.isWifi(context));

        // This mobile network carries TelephonyManager.NETWORK_TYPE_LTE as its subtype, and the
        // asserts below expect that to give type 4 and the name "4g".
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(4, NetworkUtil.getNetworkType(context));
        assertEquals("4g", NetworkUtil.getNetworkName(context));
        assertTrue(NetworkUtil.isNetworkAvailable(context));

        // With no active network at all, the calls must return 0 and false rather than throw.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtil.getNetworkType(context));
        assertFalse(NetworkUtil.isNetworkAvailable(context));
    }
}

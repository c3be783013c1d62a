/*
 * Reads connectivity and Wi-Fi facts: whether a network or Wi-Fi is connected, the network type
 * name, the Wi-Fi SSID and the device's local IPv4 address. The connectivity checks share
 * activeNetwork, which turns a null context or a missing service into null, so each caller only
 * checks for null. getWifiInfo uses the SDK's application context instead of a passed one.
 */
package com.netease.cclive.projectionscreen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.netease.cclive.projectionscreen.ProjectionSdk;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Needs a connected active network whose type is Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A missing network or one that is not connected is reported as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName();
    }

    public static WifiInfo getWifiInfo() {
        Context context = ProjectionSdk.getApplication();
        if (context == null) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null ? wm.getConnectionInfo() : null;
    }

    public static String getWifiSsid(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
        // The unknown-SSID placeholder becomes an empty string. A real name keeps the quotes the
        // platform may put around it; StringUtils.normalize strips them.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        return info.getSSID();
    }

    /**
     * Wi-Fi 地址优先，否则取第一个非回环 IPv4 地址。
     */
    public static String getLocalIpAddress(Context context) {
        if (context != null && isWifiConnected(context)) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            // An address of 0 means Wi-Fi has none yet, so the interface scan is used instead.
            if (info != null && info.getIpAddress() != 0) {
                int ip = info.getIpAddress();
                // The int holds the address lowest byte first: 0x0101A8C0 gives 192.168.1.1.
                return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
            }
        }
        try {
            // Returns the first non-loopback IPv4 address in enumeration order, which may belong
            // to any interface.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while scanning is printed, and the method falls through to an empty
            // string.
            e.printStackTrace();
        }
        return "";
    }
}

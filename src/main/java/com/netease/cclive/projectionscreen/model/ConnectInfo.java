/*
 * Parses scanned connection text into a push address, a stream key, a Wi-Fi name and flags, and
 * carries the result across Parcel boundaries. The String constructor reads either format
 * described in the class comment. The Parcel constructor and writeToParcel must keep the same
 * field order for CREATOR to rebuild the object.
 */
package com.netease.cclive.projectionscreen.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 扫码得到的投屏连接信息。
 * 老版二维码：rtmp://host:port?wifi=&bssid=&ccid=
 * 新版二维码：http(s)://...?pushurl=a;b&ccid=&version=&src=&type=[&wifi=]
 */
public class ConnectInfo implements Parcelable {
    /** 推流地址，多个地址以 ";" 分隔 */
    public String url = "";
    /**
     * True when the new format lists several addresses, or when it carries any version.
     */
    public boolean multiUrl = false;
    /** 推流的流名（主播 ccid） */
    public String pushKey = "";
    public String wifiSsid = "";
    public boolean skipWifiCheck = false;
    public String src = "";
    public String version = "";

    public ConnectInfo(String rawText) {
        // Null or empty text leaves every field at its default: empty strings and false flags.
        if (TextUtils.isEmpty(rawText)) {
            return;
        }
        Uri uri = Uri.parse(rawText);
        if (rawText.startsWith("rtmp://")) {
            // The old format keeps only the scheme, host and port, so the query is left out of
            // url.
            url = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
        } else {
            url = nonNull(uri.getQueryParameter("pushurl"));
            version = nonNull(uri.getQueryParameter("version"));
            src = nonNull(uri.getQueryParameter("src"));
            // Examples: pushurl=a;b gives true, pushurl=a with version=2 also gives true, and
            // pushurl=a alone gives false.
            multiUrl = url.contains(";") || !TextUtils.isEmpty(version);
        }
        // Both formats read the stream key and the Wi-Fi name from the query.
        pushKey = nonNull(uri.getQueryParameter("ccid"));
        wifiSsid = nonNull(uri.getQueryParameter("wifi"));
        // 没有带 Wi-Fi 名称的二维码不做同一网络的校验
        skipWifiCheck = TextUtils.isEmpty(wifiSsid);
    }

    private static String nonNull(String s) {
        // Turns a missing query parameter into an empty string, so the string fields this
        // constructor sets are never null.
        return s == null ? "" : s;
    }

    protected ConnectInfo(Parcel in) {
        // The read order must match writeToParcel exactly; each boolean travels as one byte.
        url = in.readString();
        multiUrl = in.readByte() != 0;
        pushKey = in.readString();
        wifiSsid = in.readString();
        skipWifiCheck = in.readByte() != 0;
        src = in.readString();
        version = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (multiUrl ? 1 : 0));
        dest.writeString(pushKey);
        dest.writeString(wifiSsid);
        dest.writeByte((byte) (skipWifiCheck ? 1 : 0));
        dest.writeString(src);
        dest.writeString(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // src and version are left out.
        return "url=" + url + " multiUrl=" + multiUrl + " pushKey=" + pushKey + " wifi=" + wifiSsid;
    }

    public static final Creator<ConnectInfo> CREATOR = new Creator<ConnectInfo>() {
        @Override
        public ConnectInfo createFromParcel(Parcel in) {
            return new ConnectInfo(in);
        }

        @Override
        public ConnectInfo[] newArray(int size) {
            return new ConnectInfo[size];
        }
    };
}

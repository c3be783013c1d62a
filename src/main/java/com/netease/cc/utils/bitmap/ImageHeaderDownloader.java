/*
 * Subclasses the image loader's downloader so every HTTP connection it opens carries "version" and
 * "deviceid" request headers taken from values set through setHeaders.
 */
package com.netease.cc.utils.bitmap;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ImageHeaderDownloader extends BaseImageDownloader {

    /**
     * Both header values start empty and stay empty until setHeaders is called, so connections
     * made earlier send empty headers.
     */
    private String requestVersion = "";
    private String deviceId = "";

    public ImageHeaderDownloader(Context context) {
        super(context);
    }

    public void setHeaders(String version, String deviceId) {
        this.requestVersion = version;
        this.deviceId = deviceId;
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        // Headers are set after the base class builds the connection and before it is returned, so
        // they apply to every request, including redirects that call this method again.
        connection.setRequestProperty("version", requestVersion);
        connection.setRequestProperty("deviceid", deviceId);
        return connection;
    }
}

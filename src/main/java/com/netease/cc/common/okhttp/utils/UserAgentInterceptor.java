/*
 * Adds a generated User-Agent, a uid header and a fixed clienttype header to any request that has
 * no User-Agent, then passes it down the OkHttp chain. Requests that already carry a User-Agent
 * pass through unchanged. The device serial and app version are looked up once and cached in
 * fields, while the user id is read again each time a User-Agent is built.
 */
package com.netease.cc.common.okhttp.utils;

import android.content.Context;

import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Version;

/**
 * The type User agent interceptor.
 */
public class UserAgentInterceptor implements Interceptor {
    private Context context;
    private String serialNumber;
    private String appVersion;

    /**
     * Instantiates a new User agent interceptor.
     *
     * @param context the context
     */
    public UserAgentInterceptor(final Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();

        // An absent or empty User-Agent counts as missing. Only in that case are all three headers
        // set, so a caller-supplied User-Agent also suppresses uid and clienttype.
        if (StringUtils.isEmpty(request.header("User-Agent"))) {
            return chain.proceed(request.newBuilder().header("User-Agent", buildUserAgent()).header("uid", UserSettings.getLoginUid()).header("clienttype", "1006").build());
        } else {
            return chain.proceed(request);
        }
    }

    /**
     * 构造请求的UserAgent. 格式: Platform/Android SN/XXX APP_VERSION/X.X.X USER_UID/XXX app/cc_record OKHTTP/X.X.X
     *
     * @return 返回值 构造好的当前环境的UserAgent
     */
    private String buildUserAgent() {
        // Serial and version are fetched together. The empty-serial check means that if the device
        // lookup returns empty, both are fetched again on the next request.
        if (StringUtils.isEmpty(this.serialNumber)) {
            this.serialNumber = DeviceUtils.getDeviceIdPrefix3();
            this.appVersion = DeviceUtils.getVersionName(this.context);
        }

        // Falls back to "0" while no uid is known, so the USER_UID segment never holds the text
        // null.
        String wwidStr = UInfoController.getInstance().uid == null ? "0" : UInfoController.getInstance().uid;
        // The format string begins with a space, so the returned User-Agent also starts with one.
        return String.format(" Platform/Android SN/%s APP_VERSION/%s USER_UID/%s app/cc_record OKHTTP/%s", this.serialNumber, this.appVersion, wwidStr,
                Version.userAgent());
    }
}

/*
 * Builds the endpoint URLs for the verification service. Every method except proximaUrl joins a
 * fixed path onto baseUrl(), which is resolved again on each call, so a change to debug or to the
 * system property affects the next URL built. The host is the system property if it is non-empty,
 * otherwise the dev host when debug is true, otherwise the release host.
 */
package com.netease.glfacedetect.http;

public class ApiUrls {

    /**
     * Public and mutable, and read on every baseUrl() call, so setDebug must run before URLs are
     * built to take effect.
     */
    public static boolean debug = false;

    public static void setDebug(boolean debug) {
        ApiUrls.debug = debug;
    }

    public static String bioDetectInitUrl() {
        return baseUrl() + "/v1/certification/sdk/slim/bio-detect/init";
    }

    public static String bioDetectCheckUrl() {
        return baseUrl() + "/v1/certification/sdk/slim/bio-detect/check";
    }

    public static String procedureCheckUrl() {
        return baseUrl() + "/v1/certification/sdk/slim/procedure/check";
    }

    public static String faceValidateUrl() {
        return baseUrl() + "/v1/certification/sdk/slim/face-recognition/face-validate";
    }

    public static String realNameInfoUrl() {
        return baseUrl() + "/v1/certification/sdk/slim/real-name/info";
    }

    /**
     * The stats URL is fixed and ignores both the system property and the debug flag.
     */
    public static String proximaUrl() {
        return "https://stats.example";
    }

    public static String nosAwardedUrl() {
        return baseUrl() + "/v1/certification/sdk/slim/nos/awarded";
    }

    /**
     * The system property that, when set (e.g. "https://127.0.0.1:8443"), names the server for
     * every verification request in place of the release and dev hosts.
     */
    public static final String BASE_URL_PROPERTY = "glfacedetect.base.url";

    private static String baseUrl() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl != null && !baseUrl.isEmpty()) {
            return baseUrl;
        }
        if (debug) {
            return "https://dev.verify.example";
        } else {
            return "https://verify.example";
        }
    }
}

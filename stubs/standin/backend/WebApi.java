/*
 * Stand-in for the backend's services behind the app's outward jobs: the handlers of the backend
 * stand-in (Backend) for the version check and the package download (app update), the storage
 * service the client log goes to (an upload address, then the upload itself), and the debug report
 * that names the uploaded log.
 *
 * The version check offers the latest release (release(); version code 2, "1.0.1" to start with)
 * with code 1 when the version code the app sends is lower, else code 0. The package is served at
 * its download address from the byte its Range header names. The storage service hands out an
 * upload and a download address per request, keeps what is put to the upload address, and serves
 * it at the download address. Debug reports are kept in reports(). The anchor-recruit page
 * (ServerUrls.recruitPageUrl) is a web page whose script calls the app's JS bridge, and the page it
 * opens.
 */
package standin.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class WebApi {

    /** A release of the app the version check can offer. */
    public static final class Release {
        public final int versionCode;
        public final String versionName;
        public final String updateLog;
        /** The package's bytes. */
        public final byte[] content;

        Release(int versionCode, String versionName, String updateLog) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.updateLog = updateLog;
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 512; i++) {
                text.append("ccrecordlive ").append(versionName).append(" package part ").append(i).append('\n');
            }
            this.content = text.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    private volatile Release latest = new Release(2, "1.0.1", "修复了一些问题");
    /** Keys handed out by the storage service, and what was put there (null until the upload). */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Boolean> issued = new ConcurrentHashMap<>();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final AtomicInteger keys = new AtomicInteger();

    private WebApi() {
    }

    /** Makes the version check offer this release from now on. */
    public Release release(int versionCode, String versionName, String updateLog) {
        latest = new Release(versionCode, versionName, updateLog);
        return latest;
    }

    /** What was put to the storage service under key, or null. */
    public byte[] object(String key) {
        return objects.get(key);
    }

    /** The debug reports received, each its fields. */
    public List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    static WebApi install(Backend backend) {
        WebApi api = new WebApi();

        // Version check (ServerUrls.VERSION_CHECK_URL): {version: version code, channel, versionname}.
        backend.onHttp("/mliveanversion", request -> {
            Release release = api.latest;
            int version;
            try {
                version = Integer.parseInt(request.param("version").trim());
            } catch (NumberFormatException e) {
                return new JSONObject().put("code", 0).put("reason", "no version");
            }
            if (version >= release.versionCode) {
                return new JSONObject().put("code", 0).put("reason", "latest");
            }
            return new JSONObject().put("code", 1).put("data", new JSONObject()
                    .put("versionname", release.versionName)
                    .put("downloadurl", backend.httpBaseUrl() + "/download/apk?versionname=" + release.versionName)
                    .put("updatelog", release.updateLog)
                    .put("notify", 1));
        });

        // The package of the release offered, whole or from the byte "Range: bytes=N-" names.
        backend.onHttp("/download/apk", request -> {
            Release release = api.latest;
            if (!release.versionName.equals(request.param("versionname"))) {
                return new Backend.HttpReply(404, "no such package");
            }
            String range = request.header("Range");
            if (range.startsWith("bytes=") && range.endsWith("-")) {
                int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
                if (from >= release.content.length) {
                    return new Backend.HttpReply(416, "range not satisfiable");
                }
                byte[] rest = new byte[release.content.length - from];
                System.arraycopy(release.content, from, rest, 0, rest.length);
                return new Backend.HttpReply(206, rest);
            }
            return release.content;
        });

        // Storage (ServerUrls.S3_STORE_INFO_URL): {product, service, expire, content_type} → where
        // to put the file and where it can then be read.
        backend.onHttp("/v1/s3store/info", request -> {
            String service = request.param("service");
            if (request.param("product").isEmpty() || service.isEmpty() || request.param("content_type").isEmpty()) {
                return new JSONObject().put("code", "invalid").put("reason", "product, service and content_type are needed");
            }
            String extension = request.param("content_type").endsWith("/zip") ? ".zip" : "";
            String key = service + "/" + api.keys.incrementAndGet() + extension;
            api.issued.put(key, Boolean.TRUE);
            return new JSONObject().put("code", "ok").put("data", new JSONObject()
                    .put("upload_url", backend.httpBaseUrl() + "/s3store/put?key=" + key)
                    .put("download_url", backend.httpBaseUrl() + "/s3store/get?key=" + key));
        });

        // The upload: only to a key handed out, with a public-read ACL as the download address needs.
        backend.onHttp("/s3store/put", request -> {
            String key = request.param("key");
            if (!api.issued.containsKey(key)) {
                return new Backend.HttpReply(403, "no such upload address");
            }
            if (!"public-read".equals(request.header("x-amz-acl"))) {
                return new Backend.HttpReply(400, "x-amz-acl public-read is needed");
            }
            api.objects.put(key, request.body);
            return "";
        });

        backend.onHttp("/s3store/get", request -> {
            byte[] object = api.objects.get(request.param("key"));
            return object == null ? new Backend.HttpReply(404, "no such object") : object;
        });

        // Debug report (ServerUrls.REPORT_URL): {uid, sn, os_type, app, app_version, dev_type, url,
        // type: debug or crash}.
        backend.onHttp("/debug/report", request -> {
            if (request.param("url").isEmpty()) {
                return result(1).put("reason", "no url");
            }
            api.reports.add(new HashMap<>(request.params));
            return result(0);
        });
        // The anchor-recruit page: its script asks the app through the JS bridge and shows the
        // answers, then opens the application page.
        backend.onHttp("/act/m/daily/recruit_page/", request -> "<!DOCTYPE html>\n"
                + "<html>\n<head><meta charset=\"utf-8\"><title>主播招募</title></head>\n<body>\n<pre id=\"log\"></pre>\n<script>\n"
                + "function show(name) {\n"
                + "    return function(value) { document.getElementById('log').textContent += name + ': ' + JSON.stringify(value) + '\\n'; };\n"
                + "}\n"
                + "document.addEventListener('WebViewJavascriptBridgeReady', function() {\n"
                + "    WebViewJavascriptBridge.registerHandler('onCallBack', show('onCallBack'));\n"
                + "    WebViewJavascriptBridge.callHandler('getVersion', {}, show('getVersion'));\n"
                + "    WebViewJavascriptBridge.callHandler('getUserStatus', {}, show('getUserStatus'));\n"
                + "    WebViewJavascriptBridge.callHandler('showToast', {\"text\": \"欢迎报名主播招募\"}, show('showToast'));\n"
                + "    WebViewJavascriptBridge.callHandler('alert', {\"text\": \"现在去填写报名表吗？\", \"btn1\": \"去填写\", \"btn2\": \"再看看\"}, show('alert'));\n"
                + "    WebViewJavascriptBridge.callHandler('openPage', {\"url\": \"" + backend.httpBaseUrl()
                + "/act/m/daily/recruit_page/apply.html\", \"title_visibility\": true}, show('openPage'));\n"
                + "});\n</script>\n</body>\n</html>\n");

        backend.onHttp("/act/m/daily/recruit_page/apply.html", request -> "<!DOCTYPE html>\n"
                + "<html>\n<head><meta charset=\"utf-8\"><title>主播报名</title></head>\n<body>\n<p>报名表</p>\n</body>\n</html>\n");
        return api;
    }

    private static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }
}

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
 *
 * The server's key/value settings (ServerUrls.REPLAYKIT_AGREEMENT_URL, read by ConfigManager) show
 * the user centre's guild and live-data rows and name their pages on this server. Every other page
 * the app opens in its browsers and web dialogs is a plain page (a title and a line). The
 * cancel-account page cancels the account of the user its browser names (USER_UID/ in the app's
 * user agent): login answers 8002 until the request is withdrawn, and its script tells the app
 * through the JS bridge (cancelAccountSuccess {uid, action}).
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebApi {

    /** The pages the server's settings name for the user centre's guild and live-data rows. */
    private static final String GUILD_PAGE = "/act/m/daily/anchor_sign/index.html";
    private static final String LIVE_DATA_PAGE = "/act/m/daily/live_data/index.html";

    /** The plain pages by path: their title and line. */
    private static final String[][] PAGES = {
            {"/act/m/daily/cc_game_role/index.html", "游戏角色绑定", "绑定你在游戏里的角色"},
            {"/act/m/daily/fan_badge_set/index.html", "粉丝徽章", "设置粉丝徽章的名字和等级"},
            {"/act/m/daily/anchor_assistant_game/index.html", "主播帮助", "开播、设置房间管理员和游戏设置的帮助"},
            {"/act/m/daily/tool_interaction/index.html", "工具互动", "和观众一起竞猜"},
            {"/act/m/daily/play_entry/index.html", "观战", "邀请观众进入你的对局观战"},
            {"/act/m/daily/game_assistant/", "游戏助手", "游戏助手的消息"},
            {"/act/m/daily/user_agreement/anchor.html", "主播协议", "主播协议的条款"},
            {"/agreement/", "用户服务协议", "用户服务协议的条款"},
            {"/gb/legal.html", "隐私政策", "隐私政策的条款"},
            {"/act/pc/2018/mato_service/index.html", "服务条款", "服务条款的内容"},
            {"/act/m/daily/policy-license-kaibo/user.html", "许可及服务协议", "许可及服务协议的条款"},
            {"/act/m/daily/policy-license-kaibo/privacy.html", "直播隐私政策", "直播隐私政策的条款"},
            {"/act/m/daily/policy-license-kaibo/children.html", "儿童个人信息保护规则", "儿童个人信息保护规则的条款"},
            {"/act/m/daily/policy-license-kaibo/sdk.html", "第三方信息共享清单", "第三方信息共享清单的内容"},
            {"/ydaq/welcome", "找回密码", "用手机找回账号密码"},
            {GUILD_PAGE, "我的公会", "你签约的公会"},
            {LIVE_DATA_PAGE, "直播数据", "你的开播时长和收入"},
            {"/news/1001", "新赛季开播指南", "新赛季开播前要准备的事"},
            {"/game/account", "游戏账号", "绑定直播的游戏账号"},
            {"/stealth", "坐骑中心", "坐骑和神秘人特权"},
            {"/act/m/daily/recruit_page/apply.html", "主播报名", "报名表"},
    };
    private static final Pattern USER_UID = Pattern.compile("USER_UID/(\\d+)");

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

        for (String[] entry : PAGES) {
            backend.onHttp(entry[0], request -> page(entry[1], entry[2], null, null));
        }

        // The server's settings (ServerUrls.REPLAYKIT_AGREEMENT_URL): {config_key} → {data: {key: value}}.
        backend.onHttp("/meta/kv/", request -> "replaykit_app_agreement".equals(request.param("config_key"))
                ? new JSONObject().put("data", new JSONObject()
                        .put("setting-sign", "1").put("setting-signurl", backend.httpBaseUrl() + GUILD_PAGE)
                        .put("setting-livedata", "1").put("setting-livedataurl", backend.httpBaseUrl() + LIVE_DATA_PAGE))
                : result(1).put("reason", "no such config"));

        // The cancel-account page (ServerUrls.cancelAccountUrl) of the user the app's user agent names.
        backend.onHttp("/act/m/daily/cancel_account/index.html", request -> {
            Matcher uid = USER_UID.matcher(request.header("User-Agent"));
            Store.User user = uid.find() ? backend.store.user(Integer.parseInt(uid.group(1))) : null;
            if (user == null) {
                return page("注销账号", "请先登录", null, null);
            }
            backend.store.account(user.urs, false).deletionPending = true;
            return page("注销账号", "账号 " + user.ccid + " 已注销", "cancelAccountSuccess",
                    new JSONObject().put("uid", String.valueOf(user.uid)).put("action", "logout"));
        });
        return api;
    }

    /** A page: its title, a line, and the bridge method its script calls with data (null: none). */
    private static String page(String title, String line, String handler, JSONObject data) {
        return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<p>"
                + line + "</p>\n" + (handler == null ? "" : "<script>\n"
                + "document.addEventListener('WebViewJavascriptBridgeReady', function() {\n"
                + "    WebViewJavascriptBridge.callHandler('" + handler + "', " + data + ");\n});\n</script>\n")
                + "</body>\n</html>\n";
    }

    private static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }
}

/*
 * Stand-in for the backend's connection, login and user-data services: the handlers of the backend
 * stand-in (Backend) for the TCP address list, device register and heartbeat, login (mail and
 * phone forms, with the phone check over HTTP), logout and kick-out, the user data the app asks
 * for after login with the JWT that guards the HTTP ones, the login SDK's server (SMS code,
 * account login, web ticket, app key), withdrawing an account's deletion request, and the online
 * data file of calling codes.
 *
 * Result codes of its own: TCP "result" 0 ok, 1 unknown user / not logged in / bad session,
 * 2 device not registered. JWT service: HTTP 400 INVALID_TIMESTAMP (more than 5 minutes off),
 * 401 INVALID_SIGNATURE / JWT_CLAIM_EXPIRED (a JWT this backend did not give). Login SDK "code"
 * 200 ok, 401 bad phone number or session, 413 wrong code or password, 420 not a phone number or
 * mail address. A password login with a name it does not know signs that account up.
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class LoginApi {

    /** A phone number, with or without its calling code ("+86-..."). */
    private static final String MOBILE = "[+]?[0-9][0-9-]{4,}";

    /** Calling codes for the phone login's picker (name, code, pinyin), in pinyin order as it expects. */
    private static final String[][] CALLING_CODES = {
            {"澳大利亚", "61", "aodaliya"},
            {"韩国", "82", "hanguo"},
            {"马来西亚", "60", "malaixiya"},
            {"美国", "1", "meiguo"},
            {"日本", "81", "riben"},
            {"新加坡", "65", "xinjiapo"},
            {"英国", "44", "yingguo"},
            {"中国", "86", "zhongguo"},
            {"中国澳门", "853", "zhongguoaomen"},
            {"中国台湾", "886", "zhongguotaiwan"},
            {"中国香港", "852", "zhongguoxianggang"},
    };
    private static final String CALLING_CODES_VERSION = "1.0.0";

    private LoginApi() {
    }

    static void install(Backend backend) {
        Store store = backend.store;

        // The TCP address list (ServerUrls.mobLinkUrl): this backend.
        backend.onHttp("/mlbs/getmoblink", request -> new JSONObject().put("code", 0)
                .put("data", new JSONArray().put("127.0.0.1:" + backend.tcpPort())).put("ipinfo", ""));

        // Device register; the reply carries the RC4 key, each char + 1, and encryption starts.
        backend.onTcp(6144, 105, (session, request) -> {
            String device = request.optString("sn", request.optString("udid"));
            if (device.isEmpty()) {
                session.send(6144, 105, result(1));
                return;
            }
            session.device = request;
            String key = Store.randomHex(8);
            StringBuilder sent = new StringBuilder();
            for (char c : key.toCharArray()) {
                sent.append((char) (c + 1));
            }
            session.send(6144, 105, result(0).put("key", sent.toString()));
            session.startEncryption(key.getBytes(StandardCharsets.UTF_8));
        });

        backend.onTcp(6144, 5, (session, request) ->
                session.send(6144, 5, result(session.device != null ? 0 : 2)));

        // Login 2/1: {urs, mob_id, aes_key, mail_token} (mail) or {mob_id, mob_token} (phone), the
        // login SDK's session id and token. A login elsewhere kicks the account's other connections.
        backend.onTcp(2, 1, (session, request) -> {
            if (session.device == null) {
                session.send(2, 1, result(2));
                return;
            }
            boolean phone = request.has("mob_token");
            Store.Session login = store.session(request.optString("mob_id"),
                    request.optString(phone ? "mob_token" : "mail_token"));
            if (login == null || !phone && !login.account.name.equals(request.optString("urs"))) {
                session.send(2, 1, result(1));
                return;
            }
            if (login.account.deletionPending) {
                session.send(2, 1, result(8002).put("4", login.account.name));
                return;
            }
            Store.User user = store.user(login.account);
            for (Backend.TcpSession other : backend.sessions()) {
                if (other != session && other.uid == user.uid) {
                    other.uid = 0;
                    other.send(6144, 20, new JSONObject().put("code", 1542));
                }
            }
            session.uid = user.uid;
            session.send(2, 1, result(0).put("uid", user.uid).put("eid", user.eid)
                    .put("2", user.ccid).put("4", user.urs));
        });

        backend.onTcp(6144, 8, (session, request) -> {
            int uid = session.uid;
            session.uid = 0;
            session.send(6144, 8, result(uid != 0 ? 0 : 1));
        });

        // Phone login check (ServerUrls.mobloginCheckUrl): {mobileid, urs_token, aes_key}.
        backend.onHttp("/v1/moblogin/check", request -> {
            Store.Session login = store.session(request.param("mobileid"), request.param("urs_token"));
            if (login == null || !login.key.equals(request.param("aes_key"))) {
                return new JSONObject().put("code", "FAIL").put("data", result(1).put("urs", ""));
            }
            if (login.account.deletionPending) {
                return new JSONObject().put("code", "FAIL").put("data", result(8002).put("urs", login.account.name));
            }
            return new JSONObject().put("code", "OK").put("data", result(0).put("urs", login.account.name));
        });

        // Withdrawing a deletion request: 16385/303 {mobile} sends an SMS code, 16385/305
        // {mobile, vcode, urs} withdraws it. Replies {data:{code:"OK"|"FAIL", msg}}.
        backend.onTcp(16385, 303, (session, request) -> {
            String mobile = request.optString("mobile");
            if (!mobile.matches(MOBILE)) {
                session.send(16385, 303, withdrawReply(false, "手机号格式错误"));
                return;
            }
            System.out.println("[backend] SMS code for " + mobile + ": " + store.newSmsCode(mobile));
            session.send(16385, 303, withdrawReply(true, ""));
        });
        backend.onTcp(16385, 305, (session, request) -> {
            String mobile = request.optString("mobile");
            Store.Account account = store.account(request.optString("urs"), false);
            if (account == null || !account.deletionPending || account.mobile && !account.name.equals(mobile)) {
                session.send(16385, 305, withdrawReply(false, "没有待注销的账号"));
            } else if (!store.checkSmsCode(mobile, request.optString("vcode"))) {
                session.send(16385, 305, withdrawReply(false, "验证码错误"));
            } else {
                account.deletionPending = false;
                session.send(16385, 305, withdrawReply(true, ""));
            }
        });

        // User data after login.
        backend.onTcp(6144, 13, (session, request) -> {
            Store.User user = store.user(request.optInt("uid"));
            session.send(6144, 13, user == null ? result(1).put("uid", request.optInt("uid")) : profile(user));
            // The logged-in user's cc token (6144/80), which the upload service (UCenterApi) takes.
            if (user != null && user.uid == session.uid && user.ccToken == null) {
                user.ccToken = Store.randomHex(16);
                session.send(6144, 80, result(0).put("data", new JSONObject().put("cc_token", user.ccToken)));
            }
        });
        backend.onTcp(3, 40, (session, request) -> {
            Store.User user = store.user(session.uid);
            session.send(3, 40, user == null ? result(1)
                    : result(0).put("data", new JSONObject().put("mobile", user.mobile)));
        });
        backend.onTcp(-24553, 148, (session, request) -> {
            Store.User user = store.user(request.optInt("uid"));
            session.send(-24553, 148, user == null ? result(1) : result(0).put("data", new JSONObject()
                    .put("uid", user.uid).put("p_lv", user.pLevel).put("v_lv", user.vLevel)));
        });
        backend.onTcp(-24316, 2011, (session, request) -> {
            Store.User user = store.user(request.optInt("anchor_uid"));
            session.send(-24316, 2011, user == null ? result(1) : result(0).put("data", new JSONObject()
                    .put("uid", user.uid).put("eid", user.eid).put("cuteid", user.ccid)
                    .put("nickname", user.nickname).put("purl", user.purl).put("ptype", user.ptype)
                    .put("gender", user.gender).put("signature", user.sign).put("level", user.level)));
        });
        backend.onTcp(6144, 28, (session, request) -> {
            Store.User user = store.user(request.optInt("uid"));
            session.send(6144, 28, user == null ? result(1)
                    : result(0).put("uid", user.uid).put("wealth_level", user.wealthLevel));
        });
        // C-tickets: answered, then the balance comes as -24575/14.
        backend.onTcp(-24575, 13, (session, request) -> {
            Store.User user = store.user(request.optInt("uid"));
            session.send(-24575, 13, result(user == null ? 1 : 0));
            if (user != null) {
                session.send(-24575, 14, new JSONObject().put("uid", user.uid).put("free", user.coins("free"))
                        .put("paid", user.coins("paid")).put("iosquan", user.coins("iosquan"))
                        .put("ent_coin", user.coins("ent_coin")));
            }
        });
        backend.onTcp(-24519, 2, (session, request) -> {
            Store.User user = store.user(session.uid);
            if (user == null) {
                session.send(-24519, 2, result(1));
                return;
            }
            JSONObject data = new JSONObject();
            for (String name : new String[]{"generalgold", "giftgold", "generalsilver", "giftsilver",
                    "iosquan", "cquan", "leftbag", "diamond"}) {
                data.put(name, user.coins(name));
            }
            session.send(-24519, 2, result(0).put("data", data));
        });

        // The JWT: 3/28 gives the user token; /v1/jwt takes appid, uid, eid, timestamp and the
        // header Authentication = md5("JWT_ANDROID_<timestamp>_<user token>").
        backend.onTcp(3, 28, (session, request) -> {
            Store.User user = store.user(session.uid);
            if (user == null) {
                session.send(3, 28, result(1).put("reason", "not logged in"));
                return;
            }
            synchronized (user) {
                if (user.userToken == null) {
                    user.userToken = Store.randomHex(16);
                }
            }
            session.send(3, 28, result(0).put("data", new JSONObject().put("token", user.userToken)));
        });
        backend.onHttp("/v1/jwt", request -> {
            Store.User user = store.user(parseInt(request.param("uid")));
            String time = request.param("timestamp");
            long now = System.currentTimeMillis() / 1000;
            if (Math.abs(now - parseInt(time)) > 300) {
                return new Backend.HttpReply(400, new JSONObject().put("code", "INVALID_TIMESTAMP").put("time", String.valueOf(now)));
            }
            if (user == null || user.userToken == null
                    || !Store.md5("JWT_ANDROID_" + time + "_" + user.userToken).equalsIgnoreCase(request.header("Authentication"))) {
                return new Backend.HttpReply(401, new JSONObject().put("code", "INVALID_SIGNATURE"));
            }
            return new JSONObject().put("code", "ok").put("data", new JSONObject().put("jwt", store.newJwt(user)));
        });
        backend.onHttp("/v1/liverecord/get_user_switch", request -> {
            Store.User user = store.jwtUser(request.header("Authentication"));
            return user == null ? jwtExpired() : playbackSwitch(user);
        });
        backend.onHttp("/v1/liverecord/update_user_switch", request -> {
            Store.User user = store.jwtUser(request.header("Authentication"));
            if (user == null) {
                return jwtExpired();
            }
            user.playbackSwitch = parseInt(request.param("switch")) == 1 ? 1 : 0;
            return playbackSwitch(user);
        });

        // The login SDK's server (the paths of com.netease.loginapi.URSClient).
        backend.onHttp("/urs/sms/send", request -> {
            String mobile = request.param("mobile");
            if (!mobile.matches(MOBILE)) {
                return ursError(401, "手机号格式错误");
            }
            String code = store.newSmsCode(mobile);
            System.out.println("[backend] SMS code for " + mobile + ": " + code);
            return new JSONObject().put("code", 200);
        });
        backend.onHttp("/urs/sms/verify", request -> {
            String mobile = request.param("mobile");
            if (!store.checkSmsCode(mobile, request.param("code"))) {
                return ursError(413, "验证码错误");
            }
            Store.Account account = store.account(mobile, true);
            return session(store, account).put("flag_pass", account.passwordMd5 != null);
        });
        // A name it does not know is signed up with that password (the sign-up page is a web page
        // of the login service, which the host cannot show).
        backend.onHttp("/urs/login", request -> {
            String name = request.param("account");
            if (!name.matches(MOBILE) && !name.matches(".+@.+")) {
                return ursError(420, "用户不存在");
            }
            Store.Account account = store.account(name, false);
            if (account == null) {
                account = store.addAccount(name, null);
                account.passwordMd5 = request.param("password");
            }
            if (account.passwordMd5 == null || !account.passwordMd5.equalsIgnoreCase(request.param("password"))) {
                return ursError(413, "密码错误");
            }
            return session(store, account);
        });
        // Online data (ServerUrls.allVersionUrl): the list of config files with their versions and
        // addresses, then each file. This backend holds the calling codes of the phone login.
        backend.onHttp("/mshare/allversion", request -> new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("name", "overseas_ctcode_config").put("version", CALLING_CODES_VERSION)
                        .put("url", backend.httpBaseUrl() + "/mshare/file/overseas_ctcode_config"))));
        backend.onHttp("/mshare/file/overseas_ctcode_config", request -> {
            JSONArray codes = new JSONArray();
            for (String[] code : CALLING_CODES) {
                codes.put(new JSONObject().put("cnm", code[0]).put("num", code[1]).put("pinyin", code[2]));
            }
            return new JSONObject().put("data", codes);
        });

        // The login service's app id and key (ServerUrls.initMobAppUrl), asked for once at start;
        // the key encrypts the credentials the app remembers.
        backend.onHttp("/services/initMobApp", request -> request.param("product").isEmpty()
                ? "400"
                : "201\nid=" + Store.randomHex(8) + "&key=" + Store.randomHex(16));
        backend.onHttp("/urs/ticket", request -> store.session(request.param("id"), request.param("token")) == null
                ? ursError(401, "登录已失效")
                : new JSONObject().put("code", 200).put("ticket", Store.randomHex(16)));
    }

    private static JSONObject result(int result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject withdrawReply(boolean ok, String message) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("code", ok ? "OK" : "FAIL").put("msg", message));
    }

    private static Backend.HttpReply jwtExpired() throws JSONException {
        return new Backend.HttpReply(401, new JSONObject().put("code", "JWT_CLAIM_EXPIRED"));
    }

    private static JSONObject playbackSwitch(Store.User user) throws JSONException {
        return new JSONObject().put("code", "ok").put("data", new JSONObject()
                .put("switch", user.playbackSwitch).put("show_switch", user.showPlaybackSwitch));
    }

    private static JSONObject profile(Store.User user) throws JSONException {
        return result(0).put("uid", user.uid).put("nickname", user.nickname).put("purl", user.purl)
                .put("ptype", user.ptype).put("cuteid", user.ccid).put("gender", user.gender)
                .put("sign", user.sign).put("birthday", user.birthday).put("province", user.province)
                .put("city", user.city).put("stealth", user.stealth).put("label", user.label);
    }

    private static JSONObject session(Store store, Store.Account account) throws JSONException {
        Store.Session login = store.newSession(account);
        return new JSONObject().put("code", 200).put("token", login.token).put("id", login.id).put("key", login.key);
    }

    private static JSONObject ursError(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("msg", message);
    }
}

/*
 * Stand-in for the backend's real-name services: the handlers of the backend stand-in (Backend)
 * for the real-name record the app queries and fills in, and for the withdrawal checks of the web
 * wallet pages.
 *
 * TCP: -24316/2213 gives the caller's record ({result:0, time, data:{uid, status, cert_method,
 * real_name, idcard, f_pic, b_pic, h_pic, video, apply_time, wallet_realname}}; status -1 while
 * nothing is on record; wallet_realname is empty: no wallet holds a real name here). 6144/88 checks a name and ID number before the photos go in ({result:0, data:{status,
 * msg}}: status 1 passes; 0 with msg DUP_ID_CARD when another user holds the number, or
 * IDCARD_INVALID when the number's check digit is wrong). 6144/87 submits name, number, the three
 * photo addresses and the video address; the stand-in reviews at once: the record becomes 2
 * (verified), the real name goes on record for the face check (AuthApi.recordRealName), and the
 * reply is {result:0, data:{status:1}} (received). Result 1: not logged in or not the caller's
 * uid; 2: a field is missing; 3: the number fails the pre-check.
 *
 * HTTP (the caller is the user whose cc token is in the Cookie header as cc_token=...):
 * /user/zhima_realname_submit_info takes the withdrawal identity photos and video (f_pic, b_pic,
 * video) and puts a record under review (status 1) unless one is verified: {code:"SUC"}.
 * /user/withdrawal_send_authcode sends a 6-digit SMS code (Store.smsCode("withdraw:" + uid), also
 * printed on the console) and
 * /user/withdrawal_create_order takes rmb, authcode, otppwd: {code:""} on success, AUTH_CODE_EXPIRE
 * when no code was sent or it is older than SMS_CODE_SECONDS, AUTH_CODE_ERROR when it differs,
 * AMOUNT_ERROR when rmb is not a positive amount; NOT_LOGIN without a known cc token.
 */
package standin.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RealNameAuthApi {

    static final int LIVE = -24316;
    static final int SMS_CODE_SECONDS = 300;

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** Records by uid (the JSON the 2213 reply carries as data). */
    private final Map<Integer, JSONObject> records = new ConcurrentHashMap<>();
    /** When the last withdrawal SMS code was sent, by uid. */
    private final Map<Integer, Long> smsCodeTimes = new ConcurrentHashMap<>();

    private RealNameAuthApi() {
    }

    static RealNameAuthApi install(Backend backend) {
        RealNameAuthApi api = new RealNameAuthApi();
        Store store = backend.store;

        backend.onTcp(LIVE, 2213, (session, request) -> {
            if (store.user(session.uid) == null) {
                session.send(LIVE, 2213, new JSONObject().put("result", 1));
                return;
            }
            session.send(LIVE, 2213, new JSONObject().put("result", 0)
                    .put("time", System.currentTimeMillis() / 1000).put("data", api.record(session.uid)));
        });

        backend.onTcp(6144, 88, (session, request) -> {
            if (store.user(session.uid) == null || request.optInt("uid") != session.uid) {
                session.send(6144, 88, new JSONObject().put("result", 1));
                return;
            }
            String refusal = api.refusal(session.uid, request.optString("idcard"));
            session.send(6144, 88, new JSONObject().put("result", 0).put("data", new JSONObject()
                    .put("status", refusal == null ? 1 : 0).put("msg", refusal == null ? "" : refusal)));
        });

        backend.onTcp(6144, 87, (session, request) -> {
            if (store.user(session.uid) == null || request.optInt("uid") != session.uid) {
                session.send(6144, 87, new JSONObject().put("result", 1));
                return;
            }
            for (String field : new String[]{"real_name", "idcard", "f_pic", "b_pic", "h_pic", "video"}) {
                if (request.optString(field).trim().isEmpty()) {
                    session.send(6144, 87, new JSONObject().put("result", 2).put("reason", field));
                    return;
                }
            }
            if (api.refusal(session.uid, request.optString("idcard")) != null) {
                session.send(6144, 87, new JSONObject().put("result", 3));
                return;
            }
            JSONObject record = api.record(session.uid);
            for (String field : new String[]{"real_name", "idcard", "f_pic", "b_pic", "h_pic", "video"}) {
                record.put(field, request.optString(field).trim());
            }
            record.put("status", 2).put("apply_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    java.util.Locale.CHINA).format(new java.util.Date()));
            if (backend.authApi != null) {
                backend.authApi.recordRealName(session.uid, record.optString("real_name"), record.optString("idcard"));
            }
            session.send(6144, 87, new JSONObject().put("result", 0).put("data", new JSONObject().put("status", 1)));
        });

        backend.onHttp("/user/zhima_realname_submit_info", request -> {
            Store.User user = api.cookieUser(backend, request);
            if (user == null) {
                return new JSONObject().put("code", "NOT_LOGIN");
            }
            if (request.param("f_pic").isEmpty() || request.param("b_pic").isEmpty() || request.param("video").isEmpty()) {
                return new JSONObject().put("code", "PARAM_ERROR");
            }
            JSONObject record = api.record(user.uid);
            record.put("f_pic", request.param("f_pic")).put("b_pic", request.param("b_pic")).put("video", request.param("video"));
            if (record.optInt("status") != 2) {
                record.put("status", 1);
            }
            return new JSONObject().put("code", "SUC");
        });

        backend.onHttp("/user/withdrawal_send_authcode", request -> {
            Store.User user = api.cookieUser(backend, request);
            if (user == null) {
                return new JSONObject().put("code", "NOT_LOGIN");
            }
            String code = store.newSmsCode("withdraw:" + user.uid);
            api.smsCodeTimes.put(user.uid, System.currentTimeMillis());
            System.out.println("[backend] withdrawal SMS code for " + user.uid + ": " + code);
            return new JSONObject().put("code", "");
        });

        backend.onHttp("/user/withdrawal_create_order", request -> {
            Store.User user = api.cookieUser(backend, request);
            if (user == null) {
                return new JSONObject().put("code", "NOT_LOGIN").put("reason", "请先登录");
            }
            String sent = store.smsCode("withdraw:" + user.uid);
            Long sentAt = api.smsCodeTimes.get(user.uid);
            if (sent == null || sentAt == null || System.currentTimeMillis() - sentAt > SMS_CODE_SECONDS * 1000L) {
                return new JSONObject().put("code", "AUTH_CODE_EXPIRE");
            }
            if (!sent.equals(request.param("authcode"))) {
                return new JSONObject().put("code", "AUTH_CODE_ERROR");
            }
            double rmb;
            try {
                rmb = Double.parseDouble(request.param("rmb"));
            } catch (NumberFormatException e) {
                rmb = 0;
            }
            if (rmb <= 0) {
                return new JSONObject().put("code", "AMOUNT_ERROR").put("reason", "提现金额有误");
            }
            store.checkSmsCode("withdraw:" + user.uid, sent);
            return new JSONObject().put("code", "");
        });
        return api;
    }

    /** A Zhima certification passed for uid: the record is verified by that method (AuthApi). */
    void zhimaVerified(int uid, String name, String idNumber) throws JSONException {
        record(uid).put("status", 2).put("cert_method", "zhima").put("real_name", name).put("idcard", idNumber)
                .put("apply_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                        .format(new java.util.Date()));
    }

    /** The user's record, made (status -1) on first use. */
    private JSONObject record(int uid) throws JSONException {
        JSONObject record = records.get(uid);
        if (record == null) {
            record = new JSONObject().put("uid", uid).put("status", -1).put("cert_method", "origin")
                    .put("wallet_realname", new JSONObject());
            records.put(uid, record);
        }
        return record;
    }

    /** Why the number cannot be used by uid, or null. */
    private String refusal(int uid, String idNumber) {
        if (!validIdNumber(idNumber)) {
            return "IDCARD_INVALID";
        }
        for (JSONObject record : records.values()) {
            int status = record.optInt("status");
            if (record.optInt("uid") != uid && (status == 1 || status == 2)
                    && idNumber.equalsIgnoreCase(record.optString("idcard"))) {
                return "DUP_ID_CARD";
            }
        }
        return null;
    }

    /** 15 digits, or 17 digits and the check digit of GB 11643. */
    static boolean validIdNumber(String number) {
        if (number.matches("\\d{15}")) {
            return true;
        }
        if (!number.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }

    /** The logged-in user whose cc token the Cookie header carries as cc_token, or null. */
    private Store.User cookieUser(Backend backend, Backend.HttpRequest request) {
        for (String pair : request.header("Cookie").split(";")) {
            String[] parts = pair.trim().split("=", 2);
            if (parts.length == 2 && parts[0].equals("cc_token") && !parts[1].isEmpty()) {
                for (Backend.TcpSession session : backend.sessions()) {
                    Store.User user = backend.store.user(session.uid);
                    if (user != null && parts[1].equals(user.ccToken)) {
                        return user;
                    }
                }
            }
        }
        return null;
    }
}

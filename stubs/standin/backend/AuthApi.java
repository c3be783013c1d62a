/*
 * Stand-in for the backend's identity services: the handlers of the backend stand-in (Backend) for
 * the face verification the live tool asks of a user (TCP -21377).
 *
 * Face verification: a user must verify his face once a real name is on record for him
 * (recordRealName), until a check of his passes. -21377/1 answers whether he must
 * ({code:0, data:{verify_face:0|1, countdown}}) and is pushed to him again when that changes;
 * -21377/2 gives a verification token for the face SDK's service ({code:0, data:{code,
 * verify_face_token, token_expire}}; data.code 1 when no real name is on record); -21377/3 is the
 * result the app reports for a token ({verify_face_token, result_type}, 1 = passed), pushed back to
 * the user as -21377/4 {code:0, data:{result_type}}. A token serves one report and expires after
 * FACE_TOKEN_SECONDS. faceIdentity(token) tells the face SDK's service whose face a token is for.
 *
 * Zhima real-name verification: 3/26 sends an SMS code to a phone number ({mobile} -> {rcode,
 * last_get_time}; rcode 1 for a number that is not 11 digits, 8 while the last code is younger than
 * SMS_CODE_SECONDS; the code is Store.smsCode("bind:" + mobile), printed on the console), 3/27 binds
 * the number ({mobile, vcode} -> {rcode, mobile}; rcode 5 for a wrong code, 3 for none sent) and
 * pushes it as 3/40. -24316/2202 opens a certification for {uid, name, num} ({result:0, data:{biz_no,
 * url, appid}}; result 2 for an empty name or a number that is not a valid 18-character ID) and
 * -24316/2203 answers for {uid, biz_no} ({result:0, data:{passed, failed_reason, biz_no,
 * failed_too_much}}): the certification the user opened passes (the stand-in has no face check of
 * its own: returning from the certification page counts as done), marks the real-name record verified
 * by Zhima (RealNameAuthApi) and puts the real name on record here.
 * HTTP with the JWT in Authentication: ServerUrls.realNameStatePath ({code:"OK", data:{can_live,
 * signed, upgrade}}), anchorContractPath (the contract text: data.status 1, data.content) and
 * signAnchorContractPath (signs it: {code:"OK"}).
 */
package standin.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AuthApi {

    static final int FACE = -21377;
    static final int FACE_TOKEN_SECONDS = 600;
    /** Seconds a streamer has for the check once asked while live. */
    static final int FACE_COUNTDOWN = 300;

    /** A real name on record, and whether the face check is still owed for it. */
    public static final class Identity {
        public final int uid;
        public final String name;
        public final String idNumber;
        volatile boolean faceRequired = true;

        Identity(int uid, String name, String idNumber) {
            this.uid = uid;
            this.name = name;
            this.idNumber = idNumber;
        }

        public boolean faceRequired() {
            return faceRequired;
        }
    }

    private static final class FaceToken {
        final Identity identity;
        final long expire;

        FaceToken(Identity identity, long expire) {
            this.identity = identity;
            this.expire = expire;
        }
    }

    static final int LIVE = -24316;
    static final int SMS_CODE_SECONDS = 60;
    static final String CONTRACT = "<h3>主播入驻协议</h3><p>主播应遵守平台规范，如实填写身份信息，并对直播内容负责。</p>";

    private final Backend backend;
    /** Open Zhima certifications: biz_no to {uid, name, num}. */
    private final Map<String, String[]> certifications = new ConcurrentHashMap<>();
    /** Bound phone numbers by uid, and when the last bind code went to a number. */
    private final Map<Integer, String> mobiles = new ConcurrentHashMap<>();
    private final Map<String, Long> smsTimes = new ConcurrentHashMap<>();
    /** Users who signed the contract. */
    private final Map<Integer, Boolean> signed = new ConcurrentHashMap<>();
    private final Map<Integer, Identity> identities = new ConcurrentHashMap<>();
    private final Map<String, FaceToken> faceTokens = new ConcurrentHashMap<>();

    private AuthApi(Backend backend) {
        this.backend = backend;
    }

    static AuthApi install(Backend backend) {
        AuthApi api = new AuthApi(backend);

        backend.onTcp(FACE, 1, (session, request) -> session.send(FACE, 1, api.faceState(session.uid)));

        backend.onTcp(FACE, 2, (session, request) -> {
            Identity identity = api.identities.get(session.uid);
            JSONObject data = new JSONObject();
            if (identity == null) {
                data.put("code", 1).put("msg", "未实名认证");
            } else {
                String token = Store.randomHex(16);
                long expire = System.currentTimeMillis() / 1000 + FACE_TOKEN_SECONDS;
                api.faceTokens.put(token, new FaceToken(identity, expire));
                data.put("code", 0).put("verify_face_token", token).put("token_expire", expire);
            }
            session.send(FACE, 2, new JSONObject().put("code", 0).put("data", data));
        });

        backend.onTcp(FACE, 3, (session, request) -> {
            FaceToken token = api.faceTokens.remove(request.optString("verify_face_token"));
            if (token == null || token.identity.uid != session.uid
                    || token.expire <= System.currentTimeMillis() / 1000) {
                return;
            }
            int resultType = request.optInt("result_type");
            if (resultType == 1) {
                token.identity.faceRequired = false;
            }
            backend.pushToUser(session.uid, FACE, 4,
                    new JSONObject().put("code", 0).put("data", new JSONObject().put("result_type", resultType)));
        });

        backend.onTcp(3, 26, (session, request) -> {
            String mobile = request.optString("mobile");
            Long last = api.smsTimes.get(mobile);
            long now = System.currentTimeMillis() / 1000;
            int rcode = !mobile.matches("\\d{11}") ? 1 : last != null && now - last < SMS_CODE_SECONDS ? 8 : 0;
            if (rcode == 0) {
                api.smsTimes.put(mobile, now);
                System.out.println("[backend] SMS to " + mobile + ": " + backend.store.newSmsCode("bind:" + mobile));
            }
            session.send(3, 26, new JSONObject().put("rcode", rcode)
                    .put("last_get_time", rcode == 8 ? SMS_CODE_SECONDS - (now - last) : SMS_CODE_SECONDS));
        });

        backend.onTcp(3, 27, (session, request) -> {
            String mobile = request.optString("mobile");
            int rcode = backend.store.smsCode("bind:" + mobile) == null ? 3
                    : !backend.store.checkSmsCode("bind:" + mobile, request.optString("vcode")) ? 5 : 0;
            if (rcode == 0) {
                api.mobiles.put(session.uid, mobile);
            }
            session.send(3, 27, new JSONObject().put("rcode", rcode).put("mobile", mobile));
            if (rcode == 0) {
                session.send(3, 40, new JSONObject().put("result", 0).put("data", new JSONObject().put("mobile", mobile)));
            }
        });

        backend.onTcp(LIVE, 2202, (session, request) -> {
            String name = request.optString("name").trim();
            String num = request.optString("num").trim();
            if (backend.store.user(session.uid) == null || name.isEmpty() || !validId(num)) {
                session.send(LIVE, 2202, new JSONObject().put("result", 2).put("reason", "姓名或身份证号码有误"));
                return;
            }
            String bizNo = Store.randomHex(12);
            api.certifications.put(bizNo, new String[]{String.valueOf(session.uid), name, num});
            session.send(LIVE, 2202, new JSONObject().put("result", 0).put("data", new JSONObject()
                    .put("biz_no", bizNo).put("appid", "zhima")
                    .put("url", backend.httpBaseUrl() + "/zhima/certify?biz_no=" + bizNo)));
        });

        backend.onTcp(LIVE, 2203, (session, request) -> {
            String bizNo = request.optString("biz_no");
            String[] certification = api.certifications.get(bizNo);
            boolean passed = certification != null && certification[0].equals(String.valueOf(session.uid));
            if (passed) {
                api.certifications.remove(bizNo);
                if (backend.realNameApi != null) {
                    backend.realNameApi.zhimaVerified(session.uid, certification[1], certification[2]);
                }
                api.recordRealName(session.uid, certification[1], certification[2]);
            }
            session.send(LIVE, 2203, new JSONObject().put("result", 0).put("data", new JSONObject()
                    .put("passed", passed).put("failed_reason", passed ? "" : "没有这次认证")
                    .put("biz_no", bizNo).put("failed_too_much", false)));
        });

        backend.onHttp("/v1/anchorcenter/query_anchor_contract", request -> {
            Store.User user = backend.store.jwtUser(request.header("Authentication"));
            if (user == null) {
                return new Backend.HttpReply(401, new JSONObject().put("code", "JWT_EXPIRED"));
            }
            boolean hasSigned = api.signed.containsKey(user.uid);
            return new JSONObject().put("code", "OK").put("data", new JSONObject()
                    .put("can_live", hasSigned).put("signed", hasSigned).put("upgrade", false));
        });
        backend.onHttp("/v1/anchorcenter/anchor_contract", request ->
                backend.store.jwtUser(request.header("Authentication")) == null
                        ? new Backend.HttpReply(401, new JSONObject().put("code", "JWT_EXPIRED"))
                        : new JSONObject().put("code", "OK").put("data", new JSONObject().put("status", 1).put("content", CONTRACT)));
        backend.onHttp("/v1/anchorcenter/sign_anchor_contract", request -> {
            Store.User user = backend.store.jwtUser(request.header("Authentication"));
            if (user == null) {
                return new Backend.HttpReply(401, new JSONObject().put("code", "JWT_EXPIRED"));
            }
            api.signed.put(user.uid, true);
            return new JSONObject().put("code", "OK");
        });
        return api;
    }

    /** 18 characters: 17 digits, then the check digit or X of the national ID rule. */
    static boolean validId(String num) {
        if (!num.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (num.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(num.charAt(17));
    }

    /** Puts a real name on record for the user; from then on his face check is owed (and pushed). */
    public void recordRealName(int uid, String name, String idNumber) throws JSONException {
        identities.put(uid, new Identity(uid, name, idNumber));
        backend.pushToUser(uid, FACE, 1, faceState(uid));
    }

    public Identity identity(int uid) {
        return identities.get(uid);
    }

    /** The identity a face token was given for while it is valid, or null. */
    public Identity faceIdentity(String token) {
        FaceToken faceToken = token == null ? null : faceTokens.get(token);
        return faceToken == null || faceToken.expire <= System.currentTimeMillis() / 1000 ? null : faceToken.identity;
    }

    private JSONObject faceState(int uid) throws JSONException {
        Identity identity = identities.get(uid);
        boolean required = identity != null && identity.faceRequired;
        return new JSONObject().put("code", 0).put("data",
                new JSONObject().put("verify_face", required ? 1 : 0).put("countdown", FACE_COUNTDOWN));
    }
}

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

    private final Backend backend;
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
        return api;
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

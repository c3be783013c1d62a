/*
 * Stand-in for the backend's user-centre services: the handlers of the backend stand-in (Backend)
 * for the profile update (nickname and the other profile fields), the avatar update, and the file
 * upload service the avatar goes through (an upload link, then the upload itself).
 *
 * Result codes of its own: TCP "result" 0 ok, 1 not logged in / not the logged-in user,
 * 16 the nickname holds a blocked word, 20 the nickname is empty or longer than 20 characters,
 * 21 an empty avatar address. The upload link's "result" is 1 unless cc_token is the cc token of
 * a logged-in user (LoginApi pushes it at login, 6144/80).
 */
package standin.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

final class UCenterApi {

    /** Nicknames holding one of these are refused with 16. */
    static final String[] BLOCKED_WORDS = {"官方", "管理员"};

    private UCenterApi() {
    }

    static void install(Backend backend) {
        Store store = backend.store;
        AtomicInteger uploads = new AtomicInteger();

        // Profile update 6144/22: {uid, gender, nickname, sign, birthday, province, city}.
        backend.onTcp(6144, 22, (session, request) -> {
            Store.User user = store.user(session.uid);
            if (user == null || request.optInt("uid") != session.uid) {
                session.send(6144, 22, result(1).put("reason", "not logged in"));
                return;
            }
            String nickname = request.optString("nickname").trim();
            if (nickname.isEmpty() || nickname.length() > 20) {
                session.send(6144, 22, result(20).put("reason", "invalid nickname"));
                return;
            }
            for (String word : BLOCKED_WORDS) {
                if (nickname.contains(word)) {
                    session.send(6144, 22, result(16).put("reason", "blocked word"));
                    return;
                }
            }
            synchronized (store) {
                user.nickname = nickname;
                user.gender = parseInt(request.optString("gender"), user.gender);
                user.sign = request.optString("sign", user.sign);
                user.birthday = request.optString("birthday", user.birthday);
                user.province = request.optString("province", user.province);
                user.city = request.optString("city", user.city);
            }
            session.send(6144, 22, result(0).put("uid", user.uid));
        });

        // Avatar update 6144/44: {uid, purl}.
        backend.onTcp(6144, 44, (session, request) -> {
            Store.User user = store.user(session.uid);
            if (user == null || request.optInt("uid") != session.uid) {
                session.send(6144, 44, result(1));
                return;
            }
            String purl = request.optString("purl");
            if (purl.isEmpty()) {
                session.send(6144, 44, result(21));
                return;
            }
            synchronized (store) {
                user.purl = purl;
            }
            session.send(6144, 44, result(0).put("purl", purl));
        });

        // The upload link (ServerUrls.uploadLinkUrl): where to post the file, with its headers.
        backend.onHttp("/msdk/get_upload_link", request -> {
            if (!loggedInToken(backend, request.param("cc_token"))) {
                return result(1);
            }
            String id = String.valueOf(uploads.incrementAndGet());
            return result(0).put("data", new JSONObject()
                    .put("url", backend.httpBaseUrl() + "/msdk/upload")
                    .put("headers", new JSONObject().put("X-Upload-Id", id).put("X-Upload-Type", request.param("type"))));
        });

        // The upload: the address the file now has.
        backend.onHttp("/msdk/upload", request -> {
            String id = request.header("X-Upload-Id");
            if (id.isEmpty()) {
                return new Backend.HttpReply(400, result(1));
            }
            return result(0).put("url", backend.httpBaseUrl() + "/msdk/files/" + id + ".jpg");
        });
    }

    /** Whether token is the cc token of a user logged in now. */
    private static boolean loggedInToken(Backend backend, String token) {
        for (Backend.TcpSession session : backend.sessions()) {
            Store.User user = backend.store.user(session.uid);
            if (user != null && !token.isEmpty() && token.equals(user.ccToken)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject result(int result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}

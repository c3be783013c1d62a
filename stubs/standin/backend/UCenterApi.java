/*
 * Stand-in for the backend's user-centre services: the handlers of the backend stand-in (Backend)
 * for the profile update (nickname and the other profile fields), the avatar update, and the file
 * upload service the avatar goes through (an upload link, then the upload itself).
 *
 * Result codes of its own: TCP "result" 0 ok, 1 not logged in / not the logged-in user,
 * 16 the nickname holds a blocked word, 20 the nickname is empty or longer than 20 characters,
 * 21 an empty avatar address. The upload link's "result" is 1 unless cc_token is the cc token of
 * a logged-in user (LoginApi pushes it at login, 6144/80).
 *
 * Fans groups (sid -24567): each user owns two groups, made at the first request; 1033 answers the
 * list, 7 makes one of them (or none, id "0") the fans group (90 for a group the user does not
 * own), 5 answers the fans group of a uid, 3 takes a join request. Public-account messages
 * (6144/150): the reply to the app's request holds the messages not yet delivered; a new user has
 * one from the game assistant (account 7). pushMessage sends one at any time.
 */
package standin.backend;

import org.json.JSONException;
import org.json.JSONObject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class UCenterApi {

    /** Nicknames holding one of these are refused with 16. */
    static final String[] BLOCKED_WORDS = {"官方", "管理员"};

    /** The fans groups and undelivered messages of one backend. */
    private static final class State {
        /** Fans group ids by owner uid, and each owner's fans group ("0" for none). */
        final Map<Integer, String[]> groups = new HashMap<>();
        final Map<Integer, String> fansGroup = new HashMap<>();
        /** Public-account messages not yet delivered, by uid; a uid is in the map once greeted. */
        final Map<Integer, List<JSONObject>> pending = new HashMap<>();

        synchronized String[] groupsOf(int uid) {
            String[] owned = groups.get(uid);
            if (owned == null) {
                owned = new String[]{uid + "01", uid + "02"};
                groups.put(uid, owned);
                fansGroup.put(uid, "0");
            }
            return owned;
        }
    }

    private UCenterApi() {
    }

    /** Sends a message of public account accountId to the logged-in user uid (6144/150). */
    static void pushMessage(Backend backend, int uid, int accountId, String name, String content) throws JSONException {
        backend.pushToUser(uid, 6144, 150, new JSONObject().put("result", 0)
                .put("msgs", new JSONArray().put(message(accountId, name, content))));
    }

    private static JSONObject message(int accountId, String name, String content) throws JSONException {
        return new JSONObject().put("account_id", accountId).put("name", name).put("content", content)
                .put("time", System.currentTimeMillis());
    }

    static void install(Backend backend) {
        Store store = backend.store;
        AtomicInteger uploads = new AtomicInteger();
        State state = new State();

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

        // The fans groups the user owns 1033: the list comes back on the same ids.
        backend.onTcp(-24567, 1033, (session, request) -> {
            Store.User user = store.user(session.uid);
            if (user == null) {
                session.send(-24567, 1033, result(1));
                return;
            }
            JSONArray list = new JSONArray();
            String[] groups = state.groupsOf(user.uid);
            for (int i = 0; i < groups.length; i++) {
                list.put(new JSONObject().put("id", groups[i]).put("role", 7).put("name", user.nickname + "的群" + (i + 1))
                        .put("show_id", Integer.parseInt(groups[i]) % 100000).put("user_count", 1).put("user_limit", 500)
                        .put("is_fan_group", groups[i].equals(state.fansGroup.get(user.uid)) ? 1 : 0)
                        .put("pic_type", 0).put("pic_path", ""));
            }
            session.send(-24567, 1033, result(0).put("data", new JSONObject().put("response_id", "list-" + user.uid)
                    .put("total_count", list.length()).put("group_list", list)));
        });

        // Set the fans group 7: {id}; "0" for none.
        backend.onTcp(-24567, 7, (session, request) -> {
            if (store.user(session.uid) == null) {
                session.send(-24567, 7, result(1));
                return;
            }
            String id = request.optString("id");
            boolean own = id.equals("0");
            for (String group : state.groupsOf(session.uid)) {
                own |= group.equals(id);
            }
            if (!own) {
                session.send(-24567, 7, result(90));
                return;
            }
            synchronized (state) {
                state.fansGroup.put(session.uid, id);
            }
            session.send(-24567, 7, result(0).put("id", id));
        });

        // The fans group of a uid 5: {uid}.
        backend.onTcp(-24567, 5, (session, request) -> {
            int uid = request.optInt("uid");
            state.groupsOf(uid);
            String id;
            synchronized (state) {
                id = state.fansGroup.get(uid);
            }
            session.send(-24567, 5, result(0).put("data", new JSONObject().put("uid", String.valueOf(uid)).put("id", id)));
        });

        // A request to join a group 3: {id, msg}; the group's owner gets it as a message.
        backend.onTcp(-24567, 3, (session, request) -> {
            Store.User user = store.user(session.uid);
            String id = request.optString("id");
            int owner = id.length() > 2 ? parseInt(id.substring(0, id.length() - 2), 0) : 0;
            if (user == null || store.user(owner) == null) {
                session.send(-24567, 3, result(1));
                return;
            }
            pushMessage(backend, owner, 8, "粉丝群", user.nickname + " 申请加入你的群：" + request.optString("msg"));
            session.send(-24567, 3, result(0));
        });

        // Public-account messages 6144/150: those not yet delivered (a new user's first is a welcome).
        backend.onTcp(6144, 150, (session, request) -> {
            Store.User user = store.user(session.uid);
            if (user == null) {
                session.send(6144, 150, result(1));
                return;
            }
            JSONArray msgs = new JSONArray();
            synchronized (state) {
                List<JSONObject> pending = state.pending.get(user.uid);
                if (pending == null) {
                    pending = new ArrayList<>();
                    pending.add(message(7, "游戏助手", "欢迎来到直播助手，开播前看看新手指南吧"));
                    state.pending.put(user.uid, pending);
                }
                for (JSONObject msg : pending) {
                    msgs.put(msg);
                }
                pending.clear();
            }
            session.send(6144, 150, result(0).put("msgs", msgs));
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

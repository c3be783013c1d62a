/*
 * Stand-in for the backend's live-start service: the handlers of the backend stand-in (Backend)
 * for starting and stopping a game-screen broadcast (TCP 513/22) and for the live engine's cover
 * upload (HTTP /updatecover, which the engine reaches through its setting newlive.http.base.url).
 *
 * 513/22 {videotitle, videoaddress, cid, videotype}: an address starts the broadcast of the
 * connection's user in that channel and is answered {result, cid}; an empty address stops it and
 * is not answered (the app sends the stop without a reply handler). Result codes: 0 live, 1 not
 * logged in, 400 no address or no channel, 16 a title holding a forbidden word (RoomApi's list).
 * The cover upload takes a multipart form (auth "<token>-<uid>", file the JPEG) and counts it.
 */
package standin.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LiveApi {

    /** A broadcast the backend was told of. */
    public static final class Live {
        public final int uid;
        public final int cid;
        public final String title;
        public final String address;

        Live(int uid, int cid, String title, String address) {
            this.uid = uid;
            this.cid = cid;
            this.title = title;
            this.address = address;
        }
    }

    /** The broadcasts live now, by channel. */
    public final Map<Integer, Live> lives = new ConcurrentHashMap<>();
    /** Covers uploaded so far. */
    public final AtomicInteger covers = new AtomicInteger();

    private LiveApi() {
    }

    static LiveApi install(Backend backend) {
        LiveApi api = new LiveApi();
        Store store = backend.store;

        backend.onTcp(513, 22, (session, request) -> {
            int cid = request.optInt("cid");
            String address = request.optString("videoaddress");
            String title = request.optString("videotitle");
            Store.User user = store.user(session.uid);
            if (address.isEmpty()) {
                Live live = api.lives.get(cid);
                if (live != null && user != null && live.uid == user.uid) {
                    api.lives.remove(cid);
                    System.out.println("[backend] live stopped in channel " + cid);
                }
                return;
            }
            int result;
            if (user == null) {
                result = 1;
            } else if (cid <= 0) {
                result = 400;
            } else if (backend.roomApi != null && containsForbidden(backend.roomApi, title)) {
                result = 16;
            } else {
                result = 0;
                api.lives.put(cid, new Live(user.uid, cid, title, address));
                System.out.println("[backend] live started in channel " + cid + ": " + address);
            }
            session.send(513, 22, result(result).put("cid", cid));
        });

        backend.onHttp("/updatecover", request -> {
            if (!request.header("Content-Type").startsWith("multipart/form-data")) {
                return new Backend.HttpReply(400, result(400));
            }
            System.out.println("[backend] live cover uploaded (" + api.covers.incrementAndGet() + ")");
            return result(0);
        });
        return api;
    }

    private static boolean containsForbidden(RoomApi roomApi, String title) {
        for (String word : roomApi.forbiddenWords) {
            if (title.contains(word)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject result(int result) throws JSONException {
        return new JSONObject().put("result", result);
    }
}

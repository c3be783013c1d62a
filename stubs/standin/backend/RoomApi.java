/*
 * Stand-in for the backend's live-room services: the handlers of the backend stand-in (Backend)
 * for the room's chat, the mic (speaker) queue and its voice mode, the viewer list and search, the
 * room managers, the chat ban and the contribution ranks.
 *
 * State is kept per channel (the "cid" the app sends with its mic-queue requests, which it sends on
 * room entry); a connection belongs to the channel of its last such request, 0 before. A chat line
 * (515/7) is answered {result:0} and pushed as a room message (515/0x8011) to every connection of
 * the channel, the sender's included. Result codes of its own: 1 not logged in, 16 an empty line,
 * 2 too many room managers (more than MAX_MANAGERS), 3 the mic queue is blocked.
 * Also room entry's channel state and live authority, stealth info, wishes, bottom tips, the game
 * account entry, invites to fans, the fan badge, the word filter, big plugin banners and business faces.
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RoomApi {

    static final int MAX_MANAGERS = 3;
    /** The voice mode every channel reports: 1, speakers take turns (麦序模式). */
    static final int VOICE_MODE = 1;

    /** One channel of a room. */
    static final class Channel {
        final int cid;
        int roomId;
        /** The uid who first asked for live authority here (the room's owner), 0 before. */
        int owner;
        boolean blocked;
        boolean paused;
        int nextEvtid = 1;
        /** The speakers in order: evtid → uid. */
        final LinkedHashMap<Integer, Integer> mic = new LinkedHashMap<>();
        final Set<Integer> managers = new LinkedHashSet<>();
        /** Banned uid → ban seconds. */
        final Map<Integer, Integer> banned = new LinkedHashMap<>();
        /** Gift value given in this channel per uid, for the ranks. */
        final Map<Integer, Integer> contribution = new LinkedHashMap<>();

        Channel(int cid) {
            this.cid = cid;
        }
    }

    /** The room template every channel reports (1: the game live template). */
    static final int TEMPLATE = 1;
    static final int INVITES_PER_DAY = 3;
    /** Seconds between two invites to fans. */
    static final int INVITE_INTERVAL = 60;

    /** Anchor uid → whether the current wish may play its effect (1) or not (0). */
    public final Map<Integer, Integer> wishes = new ConcurrentHashMap<>();
    /** The bottom tips not yet shown ({module_id, bubble_id, msg, show_time, ...}). */
    public final List<JSONObject> playTips = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Uids who dismissed the game account red point. */
    final Set<Integer> redPointCleared = ConcurrentHashMap.newKeySet();
    /** Uid → invites to fans left. */
    final Map<Integer, Integer> invites = new ConcurrentHashMap<>();
    /** The anchor level from which the fan badge may be named. */
    static final int BADGE_LEVEL = 3;
    /** Uid → the fan badge name applied for. */
    final Map<Integer, String> badgeNames = new ConcurrentHashMap<>();
    /** Words a title or line may not hold. */
    public final List<String> forbiddenWords = new java.util.concurrent.CopyOnWriteArrayList<>(
            java.util.Arrays.asList("赌博", "代练"));
    /** Game type → its big plugin banner {img, open_link}. */
    public final Map<String, JSONObject> bigPlugins = new ConcurrentHashMap<>();
    /** Business face packs: pack name → faces [{id, text, png_small, png_big, ...}]. */
    public final Map<String, JSONArray> facePacks = new java.util.concurrent.ConcurrentSkipListMap<>();

    private final Backend backend;
    private final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    /** Connection → the channel it is in. */
    private final Map<Backend.TcpSession, Integer> sessionChannel = new ConcurrentHashMap<>();

    private RoomApi(Backend backend) {
        this.backend = backend;
    }

    static RoomApi install(Backend backend) {
        RoomApi api = new RoomApi(backend);
        Store store = backend.store;

        // Chat line 515/7: {"4": text, "21": font, "29": stealth, ...}.
        backend.onTcp(515, 7, (session, request) -> {
            Store.User user = store.user(session.uid);
            if (user == null) {
                session.send(515, 7, result(1));
                return;
            }
            String text = request.optString("4");
            if (text.trim().isEmpty()) {
                session.send(515, 7, result(16));
                return;
            }
            Channel channel = api.channelOf(session);
            synchronized (channel) {
                if (channel.banned.containsKey(user.uid)) {
                    session.send(515, 7, result(16));
                    return;
                }
            }
            session.send(515, 7, result(0));
            JSONObject line = new JSONObject()
                    .put("4", text)
                    .put("197", user.nickname)
                    .put("129", String.valueOf(user.uid))
                    .put("5", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("28", user.wealthLevel)
                    .put("29", user.vLevel)
                    .put("30", user.pLevel)
                    .put("251", user.purl)
                    .put("250", user.ptype)
                    .put("151", request.optInt("29") == 1 ? 1 : 0);
            api.pushToChannel(channel.cid, 515, 0x8011, result(0).put("msg", new JSONArray().put(line)));
        });

        // Mic list 517/17 {cid, roomId}: the list, also the entry into the channel.
        backend.onTcp(517, 17, (session, request) -> {
            Channel channel = api.enter(session, request);
            session.send(517, 17, api.micList(channel));
        });

        // Join the mic queue 517/16 {cid, roomId}: the list is pushed to the channel.
        backend.onTcp(517, 16, (session, request) -> {
            Channel channel = api.enter(session, request);
            if (store.user(session.uid) == null) {
                session.send(517, 16, result(1));
                return;
            }
            synchronized (channel) {
                if (channel.blocked && !channel.mic.isEmpty()) {
                    session.send(517, 16, result(3));
                    return;
                }
                if (!channel.mic.containsValue(session.uid)) {
                    channel.mic.put(channel.nextEvtid++, session.uid);
                }
            }
            session.send(517, 16, result(0));
            api.pushMicList(channel);
        });

        // Leave one's own slot 517/18 {cid, evtid}.
        backend.onTcp(517, 18, (session, request) -> {
            Channel channel = api.channelOf(session);
            synchronized (channel) {
                Integer owner = channel.mic.get(request.optInt("evtid"));
                if (owner != null && owner == session.uid) {
                    channel.mic.remove(request.optInt("evtid"));
                }
            }
            session.send(517, 18, result(0));
            api.pushMicList(channel);
        });

        // Pause 517/19 {paused} and block 517/23 {blocked}.
        backend.onTcp(517, 19, (session, request) -> {
            Channel channel = api.channelOf(session);
            boolean paused = request.optInt("paused") == 1;
            synchronized (channel) {
                channel.paused = paused;
            }
            session.send(517, 19, result(0).put("paused", paused ? 1 : 0));
            api.pushMicList(channel);
        });
        backend.onTcp(517, 23, (session, request) -> {
            Channel channel = api.channelOf(session);
            synchronized (channel) {
                channel.blocked = request.optInt("blocked") == 1;
            }
            session.send(517, 23, result(0));
            api.pushMicList(channel);
        });

        // Move 517/20 {cid, evtid, offset}: offset < 0 moves up.
        backend.onTcp(517, 20, (session, request) -> {
            Channel channel = api.channelOf(session);
            synchronized (channel) {
                List<Integer> order = new ArrayList<>(channel.mic.keySet());
                int from = order.indexOf(request.optInt("evtid"));
                if (from < 0) {
                    session.send(517, 20, result(4));
                    return;
                }
                int to = Math.max(0, Math.min(order.size() - 1, from + request.optInt("offset")));
                order.add(to, order.remove(from));
                LinkedHashMap<Integer, Integer> moved = new LinkedHashMap<>();
                for (Integer evtid : order) {
                    moved.put(evtid, channel.mic.get(evtid));
                }
                channel.mic.clear();
                channel.mic.putAll(moved);
            }
            session.send(517, 20, result(0));
            api.pushMicList(channel);
        });

        // Append viewers 517/21 {cid, eidlist}: the result goes out on 517/21 too.
        backend.onTcp(517, 21, (session, request) -> {
            Channel channel = api.channelOf(session);
            JSONArray eids = request.optJSONArray("eidlist");
            int code = 0;
            synchronized (channel) {
                for (int i = 0; eids != null && i < eids.length(); i++) {
                    Store.User user = api.viewerByEid(channel.cid, eids.optInt(i));
                    if (user == null) {
                        code = 2;
                    } else if (channel.mic.containsValue(user.uid)) {
                        code = 1;
                    } else {
                        channel.mic.put(channel.nextEvtid++, user.uid);
                    }
                }
            }
            session.send(517, 21, result(code));
            api.pushMicList(channel);
        });

        // Remove 517/22 {cid, evtlist:[evtid]}.
        backend.onTcp(517, 22, (session, request) -> {
            Channel channel = api.channelOf(session);
            JSONArray evts = request.optJSONArray("evtlist");
            synchronized (channel) {
                for (int i = 0; evts != null && i < evts.length(); i++) {
                    channel.mic.remove(evts.optInt(i));
                }
            }
            session.send(517, 22, result(0));
            api.pushMicList(channel);
        });

        // Voice mode 517/9 {cidList:[cid]} → {result, modeMap:{"cid": mode}}.
        backend.onTcp(517, 9, (session, request) -> {
            JSONArray cids = request.optJSONArray("cidList");
            JSONObject modes = new JSONObject();
            for (int i = 0; cids != null && i < cids.length(); i++) {
                modes.put(String.valueOf(cids.optInt(i)), VOICE_MODE);
            }
            session.send(517, 9, result(0).put("modeMap", modes));
        });

        // Viewer list 516/7 {cid, page}: everyone connected to the channel.
        backend.onTcp(516, 7, (session, request) -> {
            Channel channel = api.channelOf(session);
            JSONArray users = new JSONArray();
            for (Store.User user : api.viewers(channel.cid)) {
                users.put(viewer(user));
            }
            session.send(516, 7, result(0).put("users", users).put("usercount", users.length()));
        });

        // Viewer search 0xA01D/3 {name}: viewers of the channel whose nickname holds name.
        backend.onTcp(0xA01D, 3, (session, request) -> {
            Channel channel = api.channelOf(session);
            String name = request.optString("name");
            JSONArray users = new JSONArray();
            for (Store.User user : api.viewers(channel.cid)) {
                if (!name.isEmpty() && user.nickname != null && user.nickname.contains(name)) {
                    users.put(new JSONObject().put("uid", user.uid).put("name", user.nickname)
                            .put("ccid", user.ccid).put("eid", user.eid).put("head", user.purl)
                            .put("wealth", user.wealthLevel));
                }
            }
            session.send(0xA01D, 3, result(0).put("data", new JSONObject().put("result", users)));
        });

        // Manager list 514/24 {} → {data:{topmic, mgr_uids}}.
        backend.onTcp(514, 24, (session, request) -> {
            Channel channel = api.channelOf(session);
            JSONArray uids = new JSONArray();
            int top;
            synchronized (channel) {
                for (Integer uid : channel.managers) {
                    uids.put(String.valueOf(uid));
                }
                top = channel.mic.isEmpty() ? 0 : channel.mic.values().iterator().next();
            }
            session.send(514, 24, result(0).put("data", new JSONObject()
                    .put("topmic", String.valueOf(top)).put("mgr_uids", uids)));
        });

        // Set 9/9 and cancel 9/10 a room manager {uid}; the change is pushed as 514/0xC006.
        backend.onTcp(9, 9, (session, request) -> api.changeManager(session, request, true));
        backend.onTcp(9, 10, (session, request) -> api.changeManager(session, request, false));

        // Ban 517/11 {dstUinfos:{uid:"{\"bantime\":n}"}} and unban 517/13 {dstUinfos:{uid:v}}.
        backend.onTcp(517, 11, (session, request) -> api.changeBan(session, request, true));
        backend.onTcp(517, 13, (session, request) -> api.changeBan(session, request, false));

        // Ban list 517/87 → {data:{"cid":[uids]}}.
        backend.onTcp(517, 87, (session, request) -> {
            Channel channel = api.channelOf(session);
            JSONArray uids = new JSONArray();
            synchronized (channel) {
                for (Integer uid : channel.banned.keySet()) {
                    uids.put(uid);
                }
            }
            session.send(517, 87, result(0).put("data", new JSONObject().put(String.valueOf(channel.cid), uids)));
        });

        // Ranks: daily 0xA03A/9 {uid, page (from 1), size} and contribution 0xA20D/4 (one page).
        backend.onTcp(0xA03A, 9, (session, request) -> session.send(0xA03A, 9,
                api.rank(session, Math.max(request.optInt("page"), 1), Math.max(request.optInt("size"), 1))));
        backend.onTcp(0xA20D, 4, (session, request) -> session.send(0xA20D, 4,
                api.rank(session, 1, Integer.MAX_VALUE)));

        // Room entry: channel state 0xA03B/7 {roomid, channelid} → the channel's template
        // {transformerID, channelID}; the connection is in that channel from now on.
        backend.onTcp(0xA03B, 7, (session, request) -> {
            Channel channel = api.enter(session, new JSONObject().put("cid", request.optInt("channelid"))
                    .put("roomId", request.optInt("roomid")));
            session.send(0xA03B, 7, result(0).put("data", new JSONObject()
                    .put("transformerID", TEMPLATE).put("channelID", channel.cid)));
        });
        // Live authority 513/2 {} → {cid, props{"262162": 1 for the room's owner or a manager}}.
        backend.onTcp(513, 2, (session, request) -> {
            Channel channel = api.channelOf(session);
            Store.User user = store.user(session.uid);
            boolean authority;
            synchronized (channel) {
                authority = user != null && (channel.owner == 0 || channel.owner == user.uid
                        || channel.managers.contains(user.uid));
                if (authority && channel.owner == 0) {
                    channel.owner = user.uid;
                }
            }
            session.send(513, 2, result(0).put("cid", channel.cid)
                    .put("props", new JSONObject().put("262162", authority ? 1 : 0)));
        });
        // Who is live in the room 514/15 {} → {roomid, videouids, gameuids}: the speakers on mic.
        backend.onTcp(514, 15, (session, request) -> {
            Channel channel = api.channelOf(session);
            JSONArray game = new JSONArray();
            synchronized (channel) {
                for (Integer uid : channel.mic.values()) {
                    game.put(uid);
                }
            }
            session.send(514, 15, result(0).put("roomid", channel.roomId)
                    .put("videouids", new JSONArray()).put("gameuids", game));
        });

        // Stealth info 3/51 {uid} → what the user's stealth rests on.
        backend.onTcp(3, 51, (session, request) -> {
            Store.User user = store.user(request.optInt("uid"));
            if (user == null) {
                session.send(3, 51, result(1));
                return;
            }
            session.send(3, 51, result(0).put("data", new JSONObject()
                    .put("title", user.stealth == 1 ? "神秘人" : user.nickname)
                    .put("priority_name", user.vLevel > 0 ? "贵族" + user.vLevel : "贵族")
                    .put("button_msg", "").put("stealth_redirct_url", backend.httpBaseUrl() + "/stealth")));
        });

        // Wishes 0xA2B4/12 {anchor_uid} → 0xA2B4/13 {has_wish, has_current_effect}.
        backend.onTcp(0xA2B4, 12, (session, request) -> {
            Integer effect = api.wishes.get(request.optInt("anchor_uid"));
            session.send(0xA2B4, 13, result(0).put("data", new JSONObject()
                    .put("has_wish", effect == null ? 0 : 1).put("has_current_effect", effect == null ? 0 : effect)));
        });

        // Bottom tips 0xA104/18001 → the tips not yet shown; 18003 {bubble_id} marks one shown.
        backend.onTcp(0xA104, 18001, (session, request) -> {
            JSONArray list = new JSONArray();
            for (JSONObject tip : api.playTips) {
                list.put(tip);
            }
            session.send(0xA104, 18001, result(0).put("data", new JSONObject().put("info_list", list)));
        });
        backend.onTcp(0xA104, 18003, (session, request) ->
                api.playTips.removeIf(tip -> tip.optString("bubble_id").equals(request.optString("bubble_id"))));

        // Game account entry 0xA104/0x89C {game_type} → {h5_url, game_type, show_red_point};
        // 0x8A2 clears the red point.
        backend.onTcp(0xA104, 0x89C, (session, request) -> session.send(0xA104, 0x89C, result(0)
                .put("data", new JSONObject().put("h5_url", backend.httpBaseUrl() + "/game/account?game_type="
                        + request.optInt("game_type")).put("game_type", request.optInt("game_type"))
                        .put("show_red_point", api.redPointCleared.contains(session.uid) ? 0 : 1))));
        backend.onTcp(0xA104, 0x8A2, (session, request) -> api.redPointCleared.add(session.uid));

        // Invites to fans: 0xA002/10 {uid} → {left_times}; 0xA002/6 sends one, 1 when none is left.
        backend.onTcp(0xA002, 10, (session, request) -> session.send(0xA002, 10, result(0)
                .put("data", new JSONObject().put("left_times", api.invitesLeft(session.uid)))));
        backend.onTcp(0xA002, 6, (session, request) -> {
            int left = api.invitesLeft(session.uid);
            if (left <= 0) {
                session.send(0xA002, 6, result(1).put("data", new JSONObject().put("left_times", 0)));
                return;
            }
            api.invites.put(session.uid, left - 1);
            session.send(0xA002, 6, result(0).put("data", new JSONObject()
                    .put("left_times", left - 1).put("invite_interval", INVITE_INTERVAL)));
        });

        // Fan badge of an anchor 0xA24D/16 {anchor_uid}: it may be named once the anchor's level
        // reaches BADGE_LEVEL; 0xA24D/2 {badgename, join_price} names it (state 2: in review; the
        // dialog reads the outcome from data.result).
        backend.onTcp(0xA24D, 16, (session, request) -> {
            Store.User anchor = store.user(request.optInt("anchor_uid"));
            if (anchor == null) {
                session.send(0xA24D, 16, result(1));
                return;
            }
            String name = api.badgeNames.get(anchor.uid);
            session.send(0xA24D, 16, result(0).put("data", new JSONObject().put("anchor_uid", anchor.uid)
                    .put("nick", anchor.nickname).put("certificate_anchor", 1).put("cur_level", anchor.level)
                    .put("target_level", BADGE_LEVEL).put("state", name == null ? 0 : 2)
                    .put("badge_open", name == null ? 0 : 1).put("badgename_apply", name == null ? "" : name)
                    .put("join_price", 1000).put("default_join_price", 1000)));
        });
        backend.onTcp(0xA24D, 2, (session, request) -> {
            String name = request.optString("badgename");
            if (store.user(session.uid) == null || name.isEmpty()) {
                session.send(0xA24D, 2, result(1));
                return;
            }
            api.badgeNames.put(session.uid, name);
            session.send(0xA24D, 2, result(0).put("data", result(0)));
        });

        // Word filter: {id} of the first forbidden word the text holds, "" when none.
        backend.onHttp("/v1/wordfilterapi/check_regex_by_uid", request -> {
            String text = request.param("content");
            String id = "";
            for (String word : api.forbiddenWords) {
                if (text.contains(word)) {
                    id = word;
                    break;
                }
            }
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("id", id));
        });
        // Big plugin banner of a game type: {code:"ok", data:{img, open_link}} (data empty: none).
        backend.onHttp("/v1/mobileact/record_big_plugins", request -> {
            JSONObject plugin = api.bigPlugins.get(request.param("gametype"));
            return new JSONObject().put("code", "ok").put("data", plugin == null ? new JSONObject() : plugin);
        });
        // Business faces: {code:0, data:{emoji_packet_list:"p1,p2", p1:[faces], ...}}.
        backend.onHttp("/emoji/get_resource", request -> {
            JSONObject data = new JSONObject().put("emoji_packet_list", String.join(",", api.facePacks.keySet()));
            for (Map.Entry<String, JSONArray> pack : api.facePacks.entrySet()) {
                data.put(pack.getKey(), pack.getValue());
            }
            return new JSONObject().put("code", 0).put("data", data);
        });
        return api;
    }

    /** Invites to fans an anchor has left today. */
    private int invitesLeft(int uid) {
        Integer left = invites.get(uid);
        return left == null ? INVITES_PER_DAY : left;
    }

    /** Records gift value for uid in channel cid (what a gift would add to the ranks). */
    public void contribute(int cid, int uid, int value) {
        Channel channel = channel(cid);
        synchronized (channel) {
            Integer before = channel.contribution.get(uid);
            channel.contribution.put(uid, (before == null ? 0 : before) + value);
        }
    }

    private Channel channel(int cid) {
        return channels.computeIfAbsent(cid, Channel::new);
    }

    private Channel channelOf(Backend.TcpSession session) {
        Integer cid = sessionChannel.get(session);
        return channel(cid == null ? 0 : cid);
    }

    private Channel enter(Backend.TcpSession session, JSONObject request) {
        Channel channel = channel(request.optInt("cid"));
        synchronized (channel) {
            if (request.has("roomId")) {
                channel.roomId = request.optInt("roomId");
            }
        }
        sessionChannel.put(session, channel.cid);
        return channel;
    }

    private List<Store.User> viewers(int cid) {
        List<Store.User> users = new ArrayList<>();
        Set<Integer> seen = new LinkedHashSet<>();
        for (Backend.TcpSession session : backend.sessions()) {
            Integer in = sessionChannel.get(session);
            Store.User user = backend.store.user(session.uid);
            if (in != null && in == cid && user != null && seen.add(user.uid)) {
                users.add(user);
            }
        }
        return users;
    }

    private Store.User viewerByEid(int cid, int eid) {
        for (Store.User user : viewers(cid)) {
            if (user.eid == eid) {
                return user;
            }
        }
        return null;
    }

    private void pushToChannel(int cid, int sid, int cmd, JSONObject body) {
        for (Backend.TcpSession session : backend.sessions()) {
            Integer in = sessionChannel.get(session);
            if ((in == null ? 0 : in) == cid) {
                session.send(sid, cmd, body);
            }
        }
    }

    private JSONObject micList(Channel channel) throws JSONException {
        JSONArray mic = new JSONArray();
        JSONObject list = result(0);
        synchronized (channel) {
            for (Map.Entry<Integer, Integer> slot : channel.mic.entrySet()) {
                Store.User user = backend.store.user(slot.getValue());
                if (user == null) {
                    continue;
                }
                mic.put(new JSONObject().put("ccid", user.ccid).put("uid", String.valueOf(user.uid))
                        .put("nick", user.nickname).put("interval", 0).put("sign", user.sign)
                        .put("evtid", slot.getKey()).put("eid", user.eid).put("ptype", user.ptype)
                        .put("purl", user.purl).put("role", 0).put("p_lv", user.pLevel)
                        .put("v_lv_new", user.vLevel).put("stealth", user.stealth));
            }
            list.put("room_id", channel.roomId).put("subcid", channel.cid)
                    .put("is_block", channel.blocked ? 1 : 0).put("is_paused", channel.paused ? 1 : 0);
        }
        return list.put("mic", mic);
    }

    private void pushMicList(Channel channel) throws JSONException {
        pushToChannel(channel.cid, 517, 17, micList(channel));
    }

    private void changeManager(Backend.TcpSession session, JSONObject request, boolean add) throws JSONException {
        int sid = 9;
        int cid = add ? 9 : 10;
        Store.User anchor = backend.store.user(session.uid);
        Store.User target = backend.store.user(request.optInt("uid"));
        if (anchor == null || target == null) {
            session.send(sid, cid, result(1));
            return;
        }
        Channel channel = channelOf(session);
        synchronized (channel) {
            if (add && !channel.managers.contains(target.uid) && channel.managers.size() >= MAX_MANAGERS) {
                session.send(sid, cid, result(2).put("reason", "").put("data", new JSONObject().put("max", MAX_MANAGERS)));
                return;
            }
            if (add) {
                channel.managers.add(target.uid);
            } else {
                channel.managers.remove(target.uid);
            }
        }
        session.send(sid, cid, result(0));
        pushToChannel(channel.cid, 514, 0xC006, result(0).put("data", new JSONObject()
                .put("op", add ? "add" : "del")
                .put("mgr_users", new JSONArray().put(new JSONObject()
                        .put("nickname", target.nickname).put("uid", String.valueOf(target.uid))))
                .put("anchor_user", new JSONObject().put("nickname", anchor.nickname))));
    }

    private void changeBan(Backend.TcpSession session, JSONObject request, boolean ban) throws JSONException {
        int cid = ban ? 11 : 13;
        Store.User source = backend.store.user(session.uid);
        JSONObject targets = request.optJSONObject("dstUinfos");
        if (source == null || targets == null || targets.length() == 0) {
            session.send(517, cid, result(1));
            return;
        }
        Channel channel = channelOf(session);
        JSONObject props = new JSONObject();
        String dstNick = "";
        for (java.util.Iterator<String> it = targets.keys(); it.hasNext(); ) {
            String uid = it.next();
            int seconds = 0;
            if (ban) {
                JSONObject info = new JSONObject(targets.optString(uid, "{}"));
                seconds = info.optInt("bantime");
            }
            Store.User target = backend.store.user(Integer.parseInt(uid));
            if (target != null) {
                dstNick = target.nickname;
            }
            synchronized (channel) {
                if (ban) {
                    channel.banned.put(Integer.parseInt(uid), seconds);
                } else {
                    channel.banned.remove(Integer.parseInt(uid));
                }
            }
            props.put(uid, seconds);
        }
        session.send(517, cid, result(0));
        pushToChannel(channel.cid, 517, 0xC005, result(0).put("opt", ban ? 1 : 0)
                .put("uid", String.valueOf(source.uid)).put("src_nick", source.nickname)
                .put("dst_nick", dstNick).put("props", props));
    }

    private JSONObject rank(Backend.TcpSession session, int page, int size) throws JSONException {
        Channel channel = channelOf(session);
        List<Map.Entry<Integer, Integer>> entries;
        synchronized (channel) {
            entries = new ArrayList<>(channel.contribution.entrySet());
        }
        entries.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray list = new JSONArray();
        long from = (long) (page - 1) * size;
        for (int i = 0; i < entries.size(); i++) {
            if (i < from || i >= from + size) {
                continue;
            }
            Store.User user = backend.store.user(entries.get(i).getKey());
            if (user == null) {
                continue;
            }
            list.put(new JSONObject().put("uid", String.valueOf(user.uid)).put("nickname", user.nickname)
                    .put("exp", String.valueOf(entries.get(i).getValue())).put("eid", String.valueOf(user.eid))
                    .put("purl", user.purl).put("ptype", user.ptype).put("w_lv", user.wealthLevel)
                    .put("v_lv", user.vLevel).put("p_lv", user.pLevel).put("stealth", user.stealth));
        }
        return result(0).put("data", new JSONObject().put("page", page).put("rank_list", list));
    }

    private static JSONObject viewer(Store.User user) throws JSONException {
        // The numeric keys UserListItemModel.parserFromJson reads.
        return new JSONObject().put("129", user.uid).put("128", String.valueOf(user.eid))
                .put("130", String.valueOf(user.ccid)).put("197", user.nickname).put("125", user.purl)
                .put("124", user.ptype).put("141", user.wealthLevel).put("131", user.level)
                .put("151", user.stealth);
    }

    private static JSONObject result(int result) throws JSONException {
        return new JSONObject().put("result", result);
    }
}

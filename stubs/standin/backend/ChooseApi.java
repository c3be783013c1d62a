/*
 * Stand-in for the backend's channel-choice services: the handlers of the backend stand-in
 * (Backend) for the rooms a user may go live in, room creation, room entry and the channel pages,
 * the live state of channels, the room type, and the game categories and their news.
 *
 * State: rooms (made by /v1/mliveroom/create, or by addRoom), each with its root channel, its top
 * channels and their sub-channels; who may go live in which channel (the owner in all of them,
 * others where grant() gives them a channel); the game catalogue and the news per game type. A
 * channel is live while LiveApi holds a broadcast in it.
 *
 * TCP: 9/5 my live roles, 512/1 room entry (770 when a room or channel password is missing or
 * wrong; then the cid levels 512/0x5e and the video state 0x1800/0x0f are pushed), 512/2 leave,
 * 0x1800/0x0f video state, 6144/70 live status of channels, 6144/50 room type. Result codes of its
 * own: 1 not logged in, 2 no such room or channel. HTTP: /v1/mliveroom/create (JWT),
 * /room/game/topcid/, /room/game/subcid/, /v1/mgamelivetool/kbapp/games, /v1/mgamelivetool/news,
 * /game/gametypesetting. The word filter is RoomApi's.
 */
package standin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChooseApi {

    /** The room type of rooms made for this app's game live; the app holds the same (0). */
    public static final int GAME_APP_ID = 0;
    /** The role in a channel one may go live in, and in the others. */
    static final int ROLE_ANCHOR = 500;
    static final int ROLE_VISITOR = 0;

    /** A channel: the room's root, a top channel, or a sub-channel of a top channel. */
    public static final class Channel {
        public final int cid;
        public final String name;
        public final Channel parent;
        public final List<Channel> subs = new CopyOnWriteArrayList<>();
        /** MD5 hex of the channel password; null when none. */
        public String passwordMd5;

        Channel(int cid, String name, Channel parent) {
            this.cid = cid;
            this.name = name;
            this.parent = parent;
        }
    }

    public static final class Room {
        public final int rid;
        public final String name;
        public final int owner;
        public final Channel root;
        /** The top channels, in page order. */
        public final List<Channel> channels = new CopyOnWriteArrayList<>();
        public int appId = GAME_APP_ID;
        /** MD5 hex of the room password; null when none. */
        public String passwordMd5;

        Room(int rid, String name, int owner, Channel root) {
            this.rid = rid;
            this.name = name;
            this.owner = owner;
            this.root = root;
        }
    }

    /** A game of the catalogue: its type, name and tab (cate_type). */
    public static final class Game {
        public final String gametype;
        public final String name;
        public final int cateType;

        public Game(String gametype, String name, int cateType) {
            this.gametype = gametype;
            this.name = name;
            this.cateType = cateType;
        }
    }

    public final Map<Integer, Room> rooms = new ConcurrentHashMap<>();
    /** While set, the room service is down: room creation answers ROOM_ERROR. */
    public volatile boolean roomServiceDown;
    /** Uid → room id → the channels given to that uid there (the owner needs none). */
    private final Map<Integer, Map<Integer, List<Integer>>> grants = new ConcurrentHashMap<>();
    /** The category tabs (type 0: all) and the games. */
    public final Map<Integer, String> tabs = new LinkedHashMap<>();
    public final List<Game> games = new CopyOnWriteArrayList<>();
    /** Game type → its news [{title, jump_link}] (a link given as a path is on this server). */
    public final Map<String, List<JSONObject>> news = new ConcurrentHashMap<>();

    private final Backend backend;
    private int nextRid = 300001;
    private int nextCid = 40001;

    private ChooseApi(Backend backend) {
        this.backend = backend;
        tabs.put(0, "全部");
        tabs.put(1, "手游");
        tabs.put(2, "端游");
        games.add(new Game("1001", "星际战场", 1));
        games.add(new Game("1002", "荒野求生", 1));
        games.add(new Game("1003", "方块乐园", 1));
        games.add(new Game("1004", "赛车狂飙", 1));
        games.add(new Game("2001", "三国策略", 2));
        games.add(new Game("2002", "休闲棋牌", 2));
        try {
            news.put("1001", new CopyOnWriteArrayList<>(List.of(new JSONObject()
                    .put("title", "新赛季开播指南").put("jump_link", "/news/1001"))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A room owned by uid, with its root channel; top channels are added with addChannel. */
    public synchronized Room addRoom(int owner, String name) {
        Room room = new Room(nextRid++, name, owner, new Channel(nextCid++, name, null));
        rooms.put(room.rid, room);
        return room;
    }

    /** A top channel of the room (parent null) or a sub-channel of parent. */
    public synchronized Channel addChannel(Room room, Channel parent, String name) {
        Channel channel = new Channel(nextCid++, name, parent);
        (parent == null ? room.channels : parent.subs).add(channel);
        return channel;
    }

    /** Lets uid go live in the room's channel cid. */
    public void grant(int uid, Room room, int cid) {
        grants.computeIfAbsent(uid, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(room.rid, k -> new CopyOnWriteArrayList<>()).add(cid);
    }

    static ChooseApi install(Backend backend) {
        ChooseApi api = new ChooseApi(backend);
        Store store = backend.store;

        // My live roles 9/5 {} → {data:[{rid, rootcid, name, priv_ch:[{cid, level}]}]}: the owner's
        // single level-0 entry for the root channel opens every channel of the room.
        backend.onTcp(9, 5, (session, request) -> {
            Store.User user = store.user(session.uid);
            if (user == null) {
                session.send(9, 5, result(1));
                return;
            }
            JSONArray roles = new JSONArray();
            Map<Integer, List<Integer>> given = api.grants.getOrDefault(user.uid, Map.of());
            for (Room room : api.rooms.values()) {
                JSONArray channels = new JSONArray();
                if (room.owner == user.uid) {
                    channels.put(new JSONObject().put("cid", room.root.cid).put("level", 0));
                } else {
                    for (int cid : given.getOrDefault(room.rid, List.of())) {
                        channels.put(new JSONObject().put("cid", cid).put("level", 1));
                    }
                }
                if (channels.length() > 0) {
                    roles.put(new JSONObject().put("rid", room.rid).put("rootcid", room.root.cid)
                            .put("name", room.name).put("priv_ch", channels));
                }
            }
            session.send(9, 5, result(0).put("data", roles));
        });

        // Room entry 512/1 {roomId, cid, join_type, room_sessid[, roomPwd, channelPwd]}.
        backend.onTcp(512, 1, (session, request) -> {
            Store.User user = store.user(session.uid);
            Room room = api.rooms.get(request.optInt("roomId"));
            Channel channel = room == null ? null : api.channel(room, request.optInt("cid"));
            if (user == null) {
                session.send(512, 1, result(1).put("reason", "not logged in"));
                return;
            }
            if (channel == null) {
                session.send(512, 1, result(2).put("reason", "no such room or channel"));
                return;
            }
            boolean roomPwd = room.passwordMd5 != null && room.owner != user.uid;
            boolean channelPwd = channel.passwordMd5 != null && room.owner != user.uid;
            if (roomPwd && !room.passwordMd5.equals(request.optString("roomPwd"))
                    || channelPwd && !channel.passwordMd5.equals(request.optString("channelPwd"))) {
                session.send(512, 1, result(770).put("reason", "需要密码")
                        .put("pass_word", roomPwd ? 1 : 0).put("join_channel_need_pwd", channelPwd ? 1 : 0));
                return;
            }
            session.send(512, 1, result(0).put("roomId", room.rid).put("subcid", channel.cid)
                    .put("role_in_current_subcid", String.valueOf(api.role(user.uid, room, channel)))
                    .put("role_in_rootcid", String.valueOf(api.role(user.uid, room, room.root))));
            // The channel's levels: a sub-channel sits under its top channel.
            Channel top = channel.parent != null ? channel.parent : channel;
            session.send(512, 0x5e, result(0).put("cid", top.cid)
                    .put("level1_cid", channel == room.root ? 0 : top.cid)
                    .put("level2_cid", channel.parent != null ? channel.cid : 0));
            session.send(0x1800, 0x0f, api.videoState(room, channel));
        });
        // Leave 512/2 {roomId}.
        backend.onTcp(512, 2, (session, request) -> session.send(512, 2, result(0)));

        // Video state of a channel 0x1800/0x0f {roomId, cid} → {status (0: someone is live), ccid}.
        backend.onTcp(0x1800, 0x0f, (session, request) -> {
            Room room = api.rooms.get(request.optInt("roomId"));
            Channel channel = room == null ? null : api.channel(room, request.optInt("cid"));
            session.send(0x1800, 0x0f, channel == null ? result(2) : api.videoState(room, channel));
        });

        // Live status 6144/70 {channelids:[...]} → {data:{"<cid>":{is_live}}}.
        backend.onTcp(6144, 70, (session, request) -> {
            JSONObject data = new JSONObject();
            JSONArray ids = request.optJSONArray("channelids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                data.put(String.valueOf(ids.optInt(i)), new JSONObject().put("is_live", api.isLive(ids.optInt(i))));
            }
            session.send(6144, 70, result(0).put("data", data));
        });

        // Room type 6144/50 {roomID, channelID} → {data:{roomID, channelID, new_app_id, app_id}}.
        backend.onTcp(6144, 50, (session, request) -> {
            Room room = api.rooms.get(request.optInt("roomID"));
            if (room == null || api.channel(room, request.optInt("channelID")) == null) {
                session.send(6144, 50, result(2).put("data", new JSONObject()));
                return;
            }
            session.send(6144, 50, result(0).put("data", new JSONObject().put("roomID", room.rid)
                    .put("channelID", request.optInt("channelID"))
                    .put("new_app_id", room.appId).put("app_id", room.appId)));
        });

        // Room creation (JWT) {uid} → {code, data:{roomid, rootcid, roomname}}: a room named after
        // the user, with a live channel and a channel of two sub-channels; one room per user.
        backend.onHttp("/v1/mliveroom/create", request -> {
            Store.User user = store.jwtUser(request.header("Authentication"));
            if (user == null) {
                return new Backend.HttpReply(401, new JSONObject().put("code", "JWT_CLAIM_EXPIRED"));
            }
            if (!String.valueOf(user.uid).equals(request.param("uid"))) {
                return new JSONObject().put("code", "BAD_REQUEST");
            }
            if (api.roomServiceDown) {
                return new JSONObject().put("code", "ROOM_ERROR");
            }
            Room room;
            synchronized (api) {
                for (Room owned : api.rooms.values()) {
                    if (owned.owner == user.uid) {
                        return new JSONObject().put("code", "RECREATING");
                    }
                }
                room = api.addRoom(user.uid, user.nickname + "的直播间");
                api.addChannel(room, null, "直播频道");
                Channel group = api.addChannel(room, null, "开黑频道");
                api.addChannel(room, group, "开黑一区");
                api.addChannel(room, group, "开黑二区");
            }
            return new JSONObject().put("code", "OK").put("data", new JSONObject()
                    .put("roomid", room.rid).put("rootcid", room.root.cid).put("roomname", room.name));
        });

        // A page of the room's top channels: roomid, page (from 1), page_size.
        backend.onHttp("/room/game/topcid/", request -> {
            Room room = api.rooms.get(parseInt(request.param("roomid")));
            List<Channel> channels = room == null ? List.of() : room.channels;
            int size = Math.max(1, parseInt(request.param("page_size")));
            int from = Math.max(0, parseInt(request.param("page")) - 1) * size;
            JSONArray result = new JSONArray();
            for (int i = from; i < Math.min(channels.size(), from + size); i++) {
                Channel channel = channels.get(i);
                result.put(api.channelJson(channel).put("cid", channel.cid).put("has_sub", channel.subs.isEmpty() ? 0 : 1));
            }
            return new JSONObject().put("data", new JSONObject().put("total", channels.size()).put("result", result));
        });
        // The sub-channels of a top channel: cids.
        backend.onHttp("/room/game/subcid/", request -> {
            int cid = parseInt(request.param("cids"));
            JSONArray result = new JSONArray();
            for (Room room : api.rooms.values()) {
                Channel channel = api.channel(room, cid);
                if (channel != null) {
                    JSONArray subs = new JSONArray();
                    for (Channel sub : channel.subs) {
                        subs.put(api.channelJson(sub));
                    }
                    result.put(new JSONObject().put("cid", cid).put("subids", subs));
                }
            }
            return new JSONObject().put("data", new JSONObject().put("result", result));
        });

        // The game categories of a tab: uid, cate_type (0: all) → {cate_list, list, cate_type}.
        backend.onHttp("/v1/mgamelivetool/kbapp/games", request -> {
            int type = parseInt(request.param("cate_type"));
            JSONArray tabs = new JSONArray();
            for (Map.Entry<Integer, String> tab : api.tabs.entrySet()) {
                tabs.put(new JSONObject().put("type", tab.getKey()).put("name", tab.getValue()));
            }
            JSONArray list = new JSONArray();
            for (Game game : api.games) {
                if (type == 0 || game.cateType == type) {
                    list.put(new JSONObject().put("gametype", game.gametype).put("name", game.name)
                            .put("icon", "").put("cate_type", String.valueOf(game.cateType)));
                }
            }
            return new JSONObject().put("code", "ok").put("data", new JSONObject()
                    .put("cate_type", type).put("cate_list", tabs).put("list", list));
        });
        // The news of a game type: gametype → {code:"OK", data:{news:[{title, jump_link}]}}; a link
        // given as a path is on this server.
        backend.onHttp("/v1/mgamelivetool/news", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject item : api.news.getOrDefault(request.param("gametype"), List.of())) {
                String link = item.optString("jump_link");
                list.put(new JSONObject(item.toString()).put("jump_link", link.startsWith("/") ? backend.httpBaseUrl() + link : link));
            }
            return new JSONObject().put("code", "OK").put("data", new JSONObject().put("news", list));
        });
        // The game list of the category grid: {reason:"Success", data:{list:[{gameId, gamename, ...}]}}.
        backend.onHttp("/game/gametypesetting", request -> {
            JSONArray list = new JSONArray();
            for (Game game : api.games) {
                list.put(new JSONObject().put("flag", 0).put("gameId", game.gametype).put("gamename", game.name)
                        .put("icon", "").put("cover", "").put("gamepinyin", "").put("livetypelist", new JSONArray().put(game.cateType)));
            }
            return new JSONObject().put("reason", "Success").put("result", 0).put("data", new JSONObject().put("list", list));
        });
        return api;
    }

    /** The channel cid of the room (its root, a top channel or a sub-channel), or null. */
    Channel channel(Room room, int cid) {
        if (room.root.cid == cid) {
            return room.root;
        }
        for (Channel top : room.channels) {
            if (top.cid == cid) {
                return top;
            }
            for (Channel sub : top.subs) {
                if (sub.cid == cid) {
                    return sub;
                }
            }
        }
        return null;
    }

    private int role(int uid, Room room, Channel channel) {
        if (room.owner == uid) {
            return ROLE_ANCHOR;
        }
        List<Integer> given = grants.getOrDefault(uid, Map.of()).getOrDefault(room.rid, List.of());
        return given.contains(channel.cid) ? ROLE_ANCHOR : ROLE_VISITOR;
    }

    /** The broadcast in channel cid (LiveApi's, started over 513/22), or null. */
    private LiveApi.Live live(int cid) {
        return backend.liveApi == null ? null : backend.liveApi.lives.get(cid);
    }

    private int isLive(int cid) {
        return live(cid) != null ? 1 : 0;
    }

    private JSONObject videoState(Room room, Channel channel) throws JSONException {
        LiveApi.Live live = live(channel.cid);
        Store.User anchor = live == null ? null : backend.store.user(live.uid);
        return result(0).put("roomId", room.rid).put("cid", channel.cid).put("status", live == null ? 1 : 0)
                .put("ccid", anchor == null ? 0 : anchor.ccid).put("mobileurl", "");
    }

    private JSONObject channelJson(Channel channel) throws JSONException {
        return new JSONObject().put("subid", channel.cid).put("ch_name", channel.name)
                .put("is_live", isLive(channel.cid))
                .put("has_pass", channel.passwordMd5 == null ? 0 : 1);
    }

    private static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("result", code);
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

/*
 * Holds the endpoint addresses and relative paths the app calls, as mutable public static strings
 * that can be switched at runtime. useDevEnvironment swaps many of them to development values when
 * debugMode is on, re-picks serverHost and re-applies any base url. setBaseUrl rewrites the scheme
 * and host of each public http(s) string field through reflection. serverHost is picked at class
 * load from the fixed IP list, which is declared before it so the array exists by then. A caller
 * that copied a field before these calls keeps the old value.
 */
package com.netease.ccrecordlive.constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Random;
import java.util.regex.Matcher;

/**
 * 服务器地址
 */
public class ServerUrls {

    // 是否开启调试模式
    public static boolean debugMode = false;

    // 本机服务地址（scheme://host[:port]），为空时不替换
    private static String baseUrl = "";

    // 服务器ip
    private static final String[] serverIps = {
            "203.0.113.36",
            "203.0.113.38",
            "203.0.113.39",
            "203.0.113.77",
            "203.0.113.78"};


    // 换服务器ticket url
    public static String exchangeTicketUrl = "https://passport.example/interfaces/mobileapp/exchangeTicketByMobToken.do";

    // 初始化MobApp url
    public static String initMobAppUrl = "https://passport.example/services/initMobApp";

    // 离线找回密码地址
    public static String offlinePasswordFindUrl = "https://aq.passport.example/ydaq/welcome?module=offlinePasswordFind";

    // 服务器地址
    public static String serverHost = pickServerHost();

    // 服务器端口
    public static int serverPort = 8080;

    // 最新版本信息
    public static String VERSION_CHECK_URL = "http://mversion.live.example/mliveanversion";

    public static String newsUrl = "http://api.live.example/v1/mgamelivetool/news";

    // 获取kbapp游戏列表
    public static String GAME_KB_URL = "http://api.live.example/v1/mgamelivetool/kbapp/games";

    // 调试鉴权地址
    public static String debugAuthUrl = "http://mmonitor.live.example/debug/auth";

    // 调试报告地址
    public static String REPORT_URL = "http://mmonitor.live.example/debug/report";

    // 错误报告地址
    public static String errorReportUrl = "http://mmonitor.live.example/error/report";

    // 获取moblink地址
    public static String mobLinkUrl = "http://mlbs.live.example/mlbs/getmoblink";

    /**
     * 分享房间信息url CC分享地址
     */
    public static String topCategoryShareUrl = "http://mshare.live.example/room/game/topcid/";

    public static String subCategoryShareUrl = "http://mshare.live.example/room/game/subcid/";

    /**
     * 游戏类型设置
     */
    public static String GAME_TYPE_CONFIG_URL = "http://mlive.live.example/game/gametypesetting";

    /**
     * 获取上传链接
     */
    public static String uploadLinkUrl = "http://msdk.live.example/msdk/get_upload_link";

    /**
     * 所有版本信息
     */
    public static String allVersionUrl = "http://mshare.live.example/mshare/allversion";

    /**
     * 创房接口
     */
    public static String createRoomUrl = "http://api.live.example/v1/mliveroom/create";

    /**
     * jwt接口
     */
    public static String jwtUrl = "http://api.live.example/v1/jwt";
    public static String portraitUrl = "http://res.live.example/webcc/portrait/nsep/";

    public static String AUDIO_STREAM_URL = "http://cgi.v.live.example/api/getaudiostream/";

    public static String S3_STORE_INFO_URL = "http://api.live.example/v1/s3store/info";

    // 分享贴图
    public static String dailyShareUrl = "http://live.example/act/m/daily/share/?uid=%d&from=android&version=%d&anchorid=%d&anchorccid=%d";

    // 分享链接
    public static String liveShareUrl = "https://live.example/act/pc/daily/liveShare/?ccid=%s";

    // 主播协议
    public static String userAgreementUrl = "http://live.example/act/m/daily/user_agreement/anchor.html";

    // 手机登录检查
    public static String mobloginCheckUrl = "https://api.live.example/v1/moblogin/check";

    // 黑名单用户
    public static String blackUserUrl = "http://gamefunc.live.example/gamemsg/is_black_user?uid=%s";

    // 游戏列表url
    public static String gameListUrl = "http://gamefunc.live.example/gamemsg/get_g_list";

    // 游戏助手Url
    public static String gameAssistantUrl = "http://live.example/act/m/daily/game_assistant/?g_id=%s";

    // 敏感词过滤
    public static String WORD_FILTER_URL = "http://api.live.example/v1/wordfilterapi/check_regex_by_uid";

    // 直播招募
    public static String recruitPageUrl = "https://live.example/act/m/daily/recruit_page/";

    // 工具互动
    public static String toolInteractionUrl = "https://live.example/act/m/daily/tool_interaction/index.html";

    // 插件
    public static String pluginUrl = "https://live.example/act/m/daily/plugin/?multi=1&room_id=%s&subcid=%s";

    // 后台粉丝等级设置
    public static String fanBadgeSetUrl = "https://live.example/act/m/daily/fan_badge_set/index.html";

    // 后台游戏设置
    public static String anchorAssistantGameUrl = "https://live.example/act/m/daily/anchor_assistant_game/index.html";

    // 观战
    public static String playEntryUrl = "https://live.example/act/m/daily/play_entry/index.html?roomid=%s&gametype=%s&ccid=%s&os_type=android&uid=%s&subcid=%s&topcid=%s&from=android&version=%s&anchorid=%s";

    // 游戏角色
    public static String ccGameRoleUrl = "https://live.example/act/m/daily/cc_game_role/index.html?showAddRole=1";

    // 锁定的角色
    public static String LOCK_ROLE_URL = "http://api.live.example/v1/gamerole/get_lock_role";

    // 所有的分类
    public static String allCategoryUrl = "http://mlive.live.example/game/all_category?cate_type=%s&version=3&install_list=%s";

    // 录屏协议
    public static String REPLAYKIT_AGREEMENT_URL = "https://live.example/meta/kv/?config_key=replaykit_app_agreement";

    // 提现发送验证码
    public static String WITHDRAWAL_SEND_AUTHCODE_URL = "https://i.live.example/user/withdrawal_send_authcode";

    // 提现创建订单
    public static String WITHDRAWAL_CREATE_ORDER_URL = "https://i.live.example/user/withdrawal_create_order";

    // 主播签约
    public static String realNameStatePath = "/v1/anchorcenter/query_anchor_contract";

    /**
     * applyBaseUrl never rewrites these relative paths, since they don't start with http.
     */
    public static String anchorContractPath = "/v1/anchorcenter/anchor_contract";

    public static String signAnchorContractPath = "/v1/anchorcenter/sign_anchor_contract";

    // 芝麻认证
    public static String WITHDRAW_AUTH_SUBMIT = "/user/zhima_realname_submit_info";

    // emoji资源
    public static String emojiResourceUrl = "http://gamefunc.live.example/emoji/get_resource";


    // 协议地址
    public static String agreementBaseUrl = "https://live.example/agreement/";

    public static String legalUrl = "http://gb.corp.example/gb/legal.html";

    /**
     * This is the only path whose dev value differs, with its /act prefix swapped for /beta.
     */
    public static String matoServicePath = "/act/pc/2018/mato_service/index.html";

    /**
     * Dev mode assigns this and the three policy paths below the same text they already hold, so
     * they match in both environments.
     */
    public static String userPolicyPath = "/act/m/daily/policy-license-kaibo/user.html";

    public static String privacyPolicyPath = "/act/m/daily/policy-license-kaibo/privacy.html";

    public static String childrenPolicyPath = "/act/m/daily/policy-license-kaibo/children.html";

    public static String sdkPolicyPath = "/act/m/daily/policy-license-kaibo/sdk.html";

    // 获取用户开关
    public static String USER_INFO_STATE = "/v1/liverecord/get_user_switch";

    public static String USER_INFO_SWITCH = "/v1/liverecord/update_user_switch";

    // 主播注销账号
    public static String cancelAccountUrl = "https://live.example/act/m/daily/cancel_account/index.html";

    public static String recordBigPluginsPath = "/v1/mobileact/record_big_plugins";

    /**
     * Switches many fields to development addresses when debugMode is set, then refreshes
     * serverHost and re-applies any base url in every case.
     */
    public static void useDevEnvironment() {
        // With debugMode false the block is skipped, but the two calls at the end still run.
        if (debugMode) {
            fanBadgeSetUrl = "https://fe.dev.live.example/beta/m/daily/fan_badge_set/index.html";
            // serverPort is an int, so applyBaseUrl never touches it and this port stands even
            // with a base url set.
            serverPort = 4600;
            mobLinkUrl = "http://mlbs.dev.live.example/mlbs/getmoblink";
            topCategoryShareUrl = "http://mshare.dev.live.example/room/game/topcid/";
            subCategoryShareUrl = "http://mshare.dev.live.example/room/game/subcid/";
            GAME_TYPE_CONFIG_URL = "http://mlive.dev.live.example/game/gametypesetting";
            uploadLinkUrl = "http://msdk.dev.live.example/msdk/get_upload_link";
            allVersionUrl = "http://mshare.dev.live.example/mshare/allversion";
            createRoomUrl = "http://innerapi.dev.live.example/v1/mliveroom/create";
            jwtUrl = "http://api.dev.live.example/v1/jwt";
            portraitUrl = "http://203.0.113.149/nsep/";
            // This value carries an explicit port. The [^/]+ in applyBaseUrl's pattern takes the
            // port along with the host, so a base url replaces both.
            AUDIO_STREAM_URL = "http://192.168.229.163:5566/api/getaudiostream/";

            // Each dev value with format specifiers keeps the same ones, in the same order, as its
            // production value: four %d here. The same format arguments therefore fit either
            // environment.
            dailyShareUrl = "http://192.168.229.171/web/share/?uid=%d&from=android&version=%d&anchorid=%d&anchorccid=%d";
            S3_STORE_INFO_URL = "http://api.dev.live.example/v1/s3store/info";

            userAgreementUrl = "http://192.168.229.171/web/user_agreement/anchor.html";
            newsUrl = "http://api.dev.live.example/v1/mgamelivetool/news";
            GAME_KB_URL = "http://api.dev.live.example/v1/mgamelivetool/kbapp/games";

            VERSION_CHECK_URL = "http://mversion.dev.live.example/mliveanversion";
            mobloginCheckUrl = "http://api.dev.live.example/v1/moblogin/check";

            debugAuthUrl = "http://mmonitor.dev.live.example/debug/auth";
            REPORT_URL = "http://mmonitor.dev.live.example/debug/report";
            errorReportUrl = "http://mmonitor.dev.live.example/error/report";
            blackUserUrl = "http://gamefunc.dev.live.example/gamemsg/is_black_user?uid=%s";

            gameListUrl = "http://gamefunc.dev.live.example/gamemsg/get_g_list";
            gameAssistantUrl = "https://fe.dev.live.example/beta/m/daily/game_assistant/index.html?g_id=%s";

            liveShareUrl = "http://192.168.229.171/web/new/beta/pc/daily/liveShare/?ccid=%s";
            
            WORD_FILTER_URL = "http://api.dev.live.example/v1/wordfilterapi/check_regex_by_uid";

            // 工具互动
            toolInteractionUrl = "http://fe.dev.live.example/beta/m/daily/tool_interaction/index.html";

            // 插件
            pluginUrl = "http://fe.dev.live.example/beta/m/daily/plugin/?multi=1&room_id=%s&subcid=%s";

            // 观战
            playEntryUrl = "http://fe.dev.live.example/beta/m/daily/play_entry/index.html?roomid=%s&gametype=%s&ccid=%s&os_type=android&uid=%s&subcid=%s&topcid=%s&from=android&version=%s&anchorid=%s";

            // 后台游戏配置
            anchorAssistantGameUrl = "http://fe.dev.live.example/beta/m/daily/anchor_assistant_game/index.html";

            // 游戏角色
            ccGameRoleUrl = "http://fe.dev.live.example/beta/m/daily/cc_game_role/index.html?showAddRole=1";

            // 锁定的角色
            LOCK_ROLE_URL = "http://api.dev.live.example/v1/gamerole/get_lock_role";

            // 所有的分类
            allCategoryUrl = "http://mlive.dev.live.example/game/all_category?cate_type=%s&version=3&install_list=%s";

            // 录屏用户协议
            REPLAYKIT_AGREEMENT_URL = "https://dev.live.example/meta/kv/?config_key=replaykit_app_agreement";

            // The withdrawal endpoints stay on https in dev, while many other dev values here use
            // plain http.
            WITHDRAWAL_SEND_AUTHCODE_URL = "https://i.dev.live.example/user/withdrawal_send_authcode";

            WITHDRAWAL_CREATE_ORDER_URL = "https://i.dev.live.example/user/withdrawal_create_order";

            // 直播招募
            recruitPageUrl = "https://dev.live.example/act/m/daily/recruit_page/index.html";

            // emoji测试资源
            emojiResourceUrl = "http://gamefunc.dev.live.example/emoji/get_resource";

            matoServicePath = "/beta/pc/2018/mato_service/index.html";

            userPolicyPath = "/act/m/daily/policy-license-kaibo/user.html";

            privacyPolicyPath = "/act/m/daily/policy-license-kaibo/privacy.html";

            childrenPolicyPath = "/act/m/daily/policy-license-kaibo/children.html";

            sdkPolicyPath = "/act/m/daily/policy-license-kaibo/sdk.html";

            agreementBaseUrl = "https://dev.live.example/agreement/";

            cancelAccountUrl = "https://dev.live.example/act/m/daily/cancel_account/index.html";
        }

        // Re-picked after the switch because pickServerHost reads debugMode. With it on, this
        // gives the fixed debug host instead of a random list entry.
        serverHost = pickServerHost();
        // Applied last so that a base url set earlier overrides the dev hosts just assigned.
        applyBaseUrl();
    }

    /**
     * Points every absolute address here, and the paths ApiUrls builds, at one server: each
     * http(s) field keeps its path and takes the scheme and host of url. Empty or null switches
     * nothing. The setting outlives useDevEnvironment, which re-applies it.
     */
    public static void setBaseUrl(String url) {
        // Trailing slashes are stripped so a kept path starting with / is not doubled. A base
        // ending in "//" loses both slashes, and null becomes "".
        baseUrl = url == null ? "" : url.replaceAll("/+$", "");
        applyBaseUrl();
    }

    /**
     * Returns the normalized base, or "" when none is set.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    private static void applyBaseUrl() {
        // Empty means no override, so fields keep whatever hosts they now hold. Clearing the base
        // url does not restore hosts that an earlier base replaced.
        if (baseUrl.isEmpty()) {
            return;
        }
        try {
            // getFields lists only public fields, so the private baseUrl and serverIps are never
            // visited.
            for (Field field : ServerUrls.class.getFields()) {
                // Final fields are skipped. serverHost passes this check, but it holds a bare host
                // with no scheme, so the http test below leaves it alone.
                if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers())) {
                    String url = (String) field.get(null);
                    // Null values, and values such as the /v1 paths that don't start with http,
                    // keep their text.
                    if (url != null && url.startsWith("http")) {
                        field.set(null, url.replaceFirst("^https?://[^/]+", Matcher.quoteReplacement(baseUrl)));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Wraps the checked exception, so setBaseUrl and useDevEnvironment callers need no
            // handling of their own.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the fixed debug host when debugMode is on. Otherwise it returns a random entry of
     * serverIps, chosen fresh on each call, so repeated calls can give different hosts.
     */
    public static String pickServerHost() {
        if (debugMode) {
            return "192.168.45.144";
        }

        // The remainder lies between -(length-1) and length-1, so abs always gives a valid index.
        // For example, nextInt -7 with five hosts gives -7 % 5 = -2, so index 2.
        int index = Math.abs(new Random().nextInt() % serverIps.length);
        return serverIps[index];
    }
}

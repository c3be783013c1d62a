/*
 * Actions a settings row can trigger, covering channel, game binding, guild, verification,
 * feedback, cache, logout, badge, avatar and nickname editing, update checks, playback switching
 * and web pages.
 */
package com.netease.ccrecordlive.activity.ucenter.model;

public enum SettingAction {
    /**
     * NONE is the value SettingBaseEntity assigns before a constructor sets a real action, so a
     * row built without an action triggers NONE.
     */
    NONE,
    /**
     * 直播频道
     */
    MY_LIVE_CHANNEL,
    /**
     * 绑定游戏
     */
    MY_BINDING_GAMES,
    /**
     * 我的公会
     */
    MY_GUILD,
    /**
     * 主播认证
     */
    MY_VERIFICATION,
    /**
     * 反馈建议
     */
    FEEDBACK,
    /**
     * 关于应用
     */
    ABOUT_APP,
    /**
     * 清除缓存
     */
    CLEAR_CACHE,
    /**
     * 退出登录
     */
    LOGOUT,
    /**
     * 粉丝勋章设置
     */
    FANS_BADGE_SETTING,
    /**
     * 编辑头像
     */
    EDIT_AVATAR,
    /**
     * 编辑昵称
     */
    EDIT_NICKNAME,

    FEEDBACK_TYPE_1,

    FEEDBACK_TYPE_2,

    FEEDBACK_TYPE_3,

    FEEDBACK_TYPE_4,

    FEEDBACK_TYPE_5,
    /**
     * 修改绑定游戏
     */
    MODIFY_BINDING_GAME,
    /**
     * 添加绑定游戏
     */
    ADD_BINDING_GAME,
    /**
     * 我的粉丝团
     */
    MY_FAN_GROUP,

    CHECK_APP_UPDATE,
    /**
     * 主播帮助
     */
    ANCHOR_HELP,

    GAME_ROLE_BIND,

    LIVE_DATA,

    UNSUBSCRIBE,

    PLAYBACK_SWITCH,

    WEB_PAGE,

}

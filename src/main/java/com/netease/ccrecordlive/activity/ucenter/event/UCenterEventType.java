/*
 * Kinds of user-center events: nickname save clicks, avatar changes by camera or album, and
 * save-button state changes.
 */
package com.netease.ccrecordlive.activity.ucenter.event;

public enum UCenterEventType {
    // 点击修改个人页的保存按钮
    NICKNAME_CLICK_ON_SAVE,
    // 通过拍照修改头像
    AVATAR_CHANGE_ON_CAPTURE,
    // 通过相册选照片修改头像
    AVATAR_CHANGE_ON_ALBUM,
    // 修改页中昵称保存按钮的状态发生了变化
    NICKNAME_SAVE_BTN_STATE_CHANGED,
}

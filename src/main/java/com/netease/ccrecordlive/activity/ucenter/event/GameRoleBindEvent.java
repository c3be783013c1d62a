/*
 * Event carrying one game role binding; the constructor stores the given info as is.
 */
package com.netease.ccrecordlive.activity.ucenter.event;

import com.netease.ccrecordlive.activity.ucenter.model.GameRoleBindInfo;

public class GameRoleBindEvent {
    public GameRoleBindInfo bindInfo;

    public GameRoleBindEvent(GameRoleBindInfo info) {
        this.bindInfo = info;
    }


}

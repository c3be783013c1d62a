/*
 * Readies room-level state before going live. The result of GuessController.getInstance is
 * discarded, so that call is made only for its side effects, and the ban list is fetched. prepare
 * returns this so calls can be chained.
 */
package com.netease.ccrecordlive.controller.roominit;

import com.netease.ccrecordlive.controller.guess.GuessController;
import com.netease.ccrecordlive.controller.message.ChatBanController;

/**
 * 开播前的房间初始化：竞猜流局提示的接收与本房间禁言名单
 */
public class RoomInitManager {

    private static final RoomInitManager instance = new RoomInitManager();

    public static RoomInitManager getInstance() {
        return instance;
    }

    public RoomInitManager prepare() {
        GuessController.getInstance();
        ChatBanController.getInstance().fetchBanList();
        return this;
    }
}

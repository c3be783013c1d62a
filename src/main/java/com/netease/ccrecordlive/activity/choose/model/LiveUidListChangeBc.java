/*
 * Carries one room id, user id and int enable value as an immutable-by-construction message.
 */
package com.netease.ccrecordlive.activity.choose.model;

public class LiveUidListChangeBc {

    public int roomId; //房间号
    public int uid; //用户id
    public int enable; //是否可用

    /**
     * The arguments are stored in the same order as the fields.
     */
    public LiveUidListChangeBc(int roomId, int uid, int enable) {
        this.roomId = roomId;
        this.uid = uid;
        this.enable = enable;
    }

}

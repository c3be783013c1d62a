/*
 * Contract for starting room creation for a given user id, with the outcome reported through a
 * JwtCallback.
 */
package com.netease.ccrecordlive.activity.choose.create;

import com.netease.cc.utils.jwt.JwtCallback;

public interface RoomCreateCallback {
    void createRoom(String uid, JwtCallback callback);
}

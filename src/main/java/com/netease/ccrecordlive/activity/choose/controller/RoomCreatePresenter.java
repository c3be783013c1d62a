/*
 * Asks RoomCreator to create a live room for the current uid and maps the answer given to its
 * JwtCallback to one of three RoomCreateView outcomes. These are created with rid, cid and name;
 * failed with a message; or onAuthFailed. The listener is called without a null check, so
 * setListener must run before createRoom.
 */
package com.netease.ccrecordlive.activity.choose.controller;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.ccrecordlive.activity.choose.create.RoomCreator;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import org.json.JSONObject;

public class RoomCreatePresenter {
    private RoomCreateView listener;

    public interface RoomCreateView {
        void onRoomCreated(int rid, int cid, String roomName);

        void onCreateError(String error);

        void onAuthFailed();
    }

    public void setListener(RoomCreateView l) {
        this.listener = l;
    }

    public void createRoom() {
        Log.debug("TAG_CHOOSE_CHANNEL", "createRoom", true);
        // The uid is read from UInfoController at call time.
        new RoomCreator().createRoom(UInfoController.getInstance().uid, new JwtCallback() {
            @Override
            public void onFailure(Exception e, int statusCode) {
                Log.e("TAG_CHOOSE_CHANNEL", "createRoom e = " + e.toString(), true);
                listener.onCreateError(e.toString());
            }

            @Override
            public void onSuccess(JSONObject response, int statusCode) {
                Log.debug("TAG_CHOOSE_CHANNEL", "createRoom  = " + response.toString(), true);
                try {
                    // Exceptions while handling the response, such as a missing data object in an
                    // OK answer, are reported as creation errors.
                    handleCreateResult(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onCreateError(e.toString());
                }
            }
        });
    }

    // 处理创建房间结果
    private void handleCreateResult(JSONObject response) {
        String code = response.optString("code");
        // optString returns an empty string for a missing code, which is reported as a server
        // error.
        if (code == null || "".equals(code)) {
            listener.onCreateError("服务器异常：code is null...");
            return;
        }
        switch (code) {
            case "OK":
                //创建房间成功,获取响应的数据
                notifyRoomCreated(response);
                break;
            case "BAD_REQUEST":
                // 表示请求参数有误
                listener.onCreateError("请求参数有误。一般不会到这个地方，rpc接口中参数uid为空时才会出现。");
                break;
            case "UNAUTHORIZED":
                //用户JWT验证失败。
                listener.onCreateError("用户JWT验证失败");
                break;
            // Only this code goes to onAuthFailed instead of an error message.
            case "NOT_AUTHENTICATION":
                listener.onAuthFailed();
                break;
            case "RECREATING":
                //已经为该用户创建过开播房间
                listener.onCreateError("已经为该用户创建过开播房间");
                break;
            case "OVER_LIMIT":
                listener.onCreateError("用户创建房间数已达上限");
                break;
            case "ROOM_ERROR":
                //调用微服务创建房间接口有误。
                listener.onCreateError("调用微服务创建房间接口有误");
                break;
            // Unknown codes produce no callback at all.
            default:
                break;
        }
    }

    private void notifyRoomCreated(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // Missing roomid or rootcid fields read as 0, and a missing roomname as an empty string.
        listener.onRoomCreated(data.optInt("roomid"), data.optInt("rootcid"),
                data.optString("roomname"));
    }
}

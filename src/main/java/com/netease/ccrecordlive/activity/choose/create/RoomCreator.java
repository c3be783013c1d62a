/*
 * Creates a room by posting the user id as a JSON body to ServerUrls.createRoomUrl through the
 * JwtRequestBuilder base class. createRoom registers the callback, gives it the inherited
 * listener, and hands scheduleRetry a Runnable. That Runnable builds the body and calls
 * buildRequest with an empty header map and the same callback and listener.
 */
package com.netease.ccrecordlive.activity.choose.create;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.jwt.JwtCallback;
import com.netease.cc.utils.jwt.JwtRequestBuilder;
import com.netease.cc.utils.jwt.JwtTokenManager;
import com.netease.ccrecordlive.constants.ServerUrls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomCreator extends JwtRequestBuilder implements RoomCreateCallback {

    private void requestCreateRoom(final JwtCallback callback,
                                   final JwtTokenManager.TokenListener listener,
                                   final String uid) {

        JSONObject param = new JSONObject();
        // If put throws, the error is logged and the request is still sent with whatever param
        // holds.
        try {
            param.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("TAG_CHOOSE_CHANNEL", e.toString(), true);
        }

        String requestUrl = ServerUrls.createRoomUrl;
        Log.debug("TAG_CHOOSE_CHANNEL", "createRoom url = " + requestUrl, true);
        Log.debug("TAG_CHOOSE_CHANNEL", "createRoom param = " + param.toString(), true);
        buildRequest(requestUrl, new HashMap<>(), param.toString(), callback, listener);
    }

    @Override
    public void createRoom(final String uid, final JwtCallback callback) {
        // The callback is registered and given the listener before scheduling, so the Runnable
        // passes buildRequest the same callback and listener pair.
        setCallback(callback);
        callback.setListener(this.listener);
        // The JSON body is rebuilt inside run, so every run that scheduleRetry performs sends a
        // fresh request for the same uid.
        scheduleRetry(new Runnable() {
            @Override
            public void run() {
                requestCreateRoom(callback, listener, uid);
            }
        });
    }

}

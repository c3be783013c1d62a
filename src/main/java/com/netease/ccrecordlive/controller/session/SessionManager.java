/*
 * A process-wide singleton, created lazily with double-checked locking, that holds an Android
 * Handler and a counter. getIds returns a new empty list on each call. Every other instance method
 * here, the response handler's onResponse and the Runnable's run all have empty bodies, so calling
 * them changes nothing.
 */
package com.netease.ccrecordlive.controller.session;

import android.os.Handler;

import com.netease.cc.common.broadcast.PhoneStateEvent;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlive.controller.enterroom.RoomStateEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SessionManager {

    private static volatile SessionManager instance;
    private Handler handler;
    private int counter = 0;

    private SessionManager() {
        // new Handler() binds to the Looper of the thread that first calls getInstance, so that
        // thread needs a Looper.
        this.handler = new Handler();
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        return ids;
    }

    public void setActive(boolean isActive) {
    }

    final TcpResponseHandler tcpHandler = new TcpResponseHandler() {
        @Override
        public void onResponse(String s, short i, short i1, JsonData jsonData) {
        }
    };

    final Runnable task = new Runnable() {
        @Override
        public void run() {
        }
    };

    public void start() {
    }

    public void stop() {
    }

    public void reset() {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(PhoneStateEvent phoneStateEvent) {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RoomStateEvent roomStateEvent) {
    }

}

/*
 * Runs MicQueueController.startFlow() and records which callback it ends on, as a label in the
 * shared outcomes list filled by start(). The first test builds a real session before starting the
 * flow: it logs in, enters a room and blocks the queue through setBlockedBg. That gives the flow a
 * blocked queue to unblock, join and re-block. The second test sends no real room traffic. It
 * feeds the controller the TCP replies by hand with reply(), so the unblock can be refused.
 */
package com.netease.ccrecordlive.activity.choose.controller;

import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.login;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.newUser;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.reply;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.ccrecordlive.activity.choose.ChooseTestSupport;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Backend;
import standin.backend.ChooseApi;
import standin.backend.Store;

/**
 * The mic-queue check before going live (TCP 517/17, 517/23, 517/16, 517/19): against the backend
 * stand-in, and a refused unblock fed as the server's reply (the stand-in refuses none).
 */
@RunWith(RobolectricTestRunner.class)
public class MicQueueControllerTest {

    /**
     * The callbacks may run on another thread while waitFor reads the list on the test thread, so
     * a copy-on-write list needs no locking. JUnit makes a new instance for each test, so each
     * test starts with an empty list.
     */
    private final List<String> outcomes = new CopyOnWriteArrayList<>();

    @Test
    public void aBlockedQueueIsUnblockedJoinedReblockedAndPaused() throws Exception {
        Backend backend = ChooseTestSupport.startBackend();
        try {
            Store.User owner = newUser(backend, "owner@example.com");
            ChooseApi.Room room = backend.chooseApi.addRoom(owner.uid, "星光房");
            login(owner);
            // Sets a resumed plain Activity as AppContext's current activity before the room
            // controller is set up and the room is entered.
            AppContext.getInstance().currentActivity = Robolectric.buildActivity(Activity.class).create().resume().get();
            LiveRoleController.getInstance().initRoomController();
            LiveRoleController.getInstance().enterRoom(room.root.cid, room.rid);
            // Room entry is asynchronous. The queue commands below are sent only after the room
            // reports that it is entered.
            waitFor(() -> RoomInfo.getInstance().isEntered());
            List<String> blocked = new CopyOnWriteArrayList<>();
            // Blocks the queue on the server first, so the flow started below finds it blocked.
            // The handler only notes that a reply came back.
            MicQueueManager.getInstance().setBlockedBg(true, new TcpResponseHandler() {
                @Override
                public void onResponse(String tag, short sid, short cid, JsonData data) {
                    blocked.add(tag);
                }
            });
            waitFor(() -> !blocked.isEmpty());

            start();

            // Only the first outcome is asserted; any later callback is ignored.
            waitFor(() -> !outcomes.isEmpty());
            assertEquals("success", outcomes.get(0));
            // After success the owner must be at the top of the queue and the queue must be
            // paused, which is the rejoin and pause named in the test.
            waitFor(() -> String.valueOf(owner.uid).equals(MicQueueManager.getInstance().getTopUid())
                    && MicQueueManager.getInstance().isPaused);
        } finally {
            // Runs even when an assertion fails, so neither the room singleton nor the backend
            // leaks into the next test.
            RoomInfo.getInstance().reset();
            ChooseTestSupport.stop(backend);
        }
    }

    @Test
    public void aRefusedUnblockStopsTheStart() throws Exception {
        start();

        // 0x0205 is 517. This reply to command 17 says the queue is blocked (is_block 1), so the
        // flow goes on to ask for an unblock with command 23.
        reply(0x0205, 17, "{\"result\":0,\"is_block\":1,\"is_paused\":0}");
        // Leaves 200 ms between the two replies, so the blocked answer is handled before the
        // unblock answer arrives.
        Thread.sleep(200);
        // A non-zero result for command 23 is the refusal. The flow must then stop with onRejected
        // instead of going on to the join.
        reply(0x0205, 23, "{\"result\":5,\"reason\":\"no right\"}");

        waitFor(() -> !outcomes.isEmpty());
        assertEquals("rejected", outcomes.get(0));
    }

    /**
     * Makes a new controller for each call and maps each of its five callbacks to a fixed label.
     * The first label added tells the test which path the flow took.
     */
    private void start() {
        MicQueueController controller = new MicQueueController();
        controller.setCallback(new MicQueueController.MicQueueCallback() {
            @Override
            public void onRejected() {
                outcomes.add("rejected");
            }

            @Override
            public void onMicFailed() {
                outcomes.add("micFailed");
            }

            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onFailed(String reason) {
                outcomes.add("failed");
            }

            @Override
            public void onRequestTimeout() {
                outcomes.add("timeout");
            }
        });
        controller.startFlow();
    }
}

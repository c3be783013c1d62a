package com.netease.ccrecordlive.activity.choose.controller;

import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.reply;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.ccrecordlive.controller.micqueue.MicQueueManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mic-queue check before going live (TCP 517/17, 517/23, 517/16, 517/19). */
@RunWith(RobolectricTestRunner.class)
public class MicQueueControllerTest {

    private final List<String> outcomes = new CopyOnWriteArrayList<>();

    @Test
    public void aBlockedQueueIsUnblockedJoinedReblockedAndPaused() throws Exception {
        start();

        reply(0x0205, 17, "{\"result\":0,\"is_block\":1,\"is_paused\":0}");
        Thread.sleep(200);
        reply(0x0205, 23, "{\"result\":0,\"blocked\":0}");
        Thread.sleep(200);
        reply(0x0205, 16, "{\"result\":0}");
        Thread.sleep(200);
        reply(0x0205, 23, "{\"result\":0,\"blocked\":1}");
        Thread.sleep(200);
        reply(0x0205, 19, "{\"result\":0,\"paused\":1}");

        waitFor(() -> !outcomes.isEmpty());
        assertEquals("success", outcomes.get(0));
        assertTrue(MicQueueManager.getInstance().isPaused);
    }

    @Test
    public void aRefusedUnblockStopsTheStart() throws Exception {
        start();

        reply(0x0205, 17, "{\"result\":0,\"is_block\":1,\"is_paused\":0}");
        Thread.sleep(200);
        reply(0x0205, 23, "{\"result\":5,\"reason\":\"no right\"}");

        waitFor(() -> !outcomes.isEmpty());
        assertEquals("rejected", outcomes.get(0));
    }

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

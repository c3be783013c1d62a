/*
 * Builds the live room's fixed set of controllers and sends the live-specific events out to them.
 * The inherited constructor calls registerControllers, so all twelve controllers are in the
 * ordered map, each linked back to this manager, before the constructor returns. The activity then
 * drives them through the inherited lifecycle dispatches plus view-ready, live-started and
 * room-hidden. Each dispatch walks the map in registration order. closeRoom forwards to the host,
 * which dispatchDestroy clears.
 */
package com.netease.ccrecordlive.activity.living.controller;

import android.os.Bundle;
import android.view.View;

import com.netease.ccrecordlive.activity.facedetect.prompt.FaceDetectFragment;
import com.netease.ccrecordlive.activity.living.controller.base.ControllerManager;
import com.netease.ccrecordlive.activity.living.controller.base.HostProvider;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.AnchorUvController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.WebPluginController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.FansCountController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.LiveDurationController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.PlayTipController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.PlayTogetherController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.RoomManagerGuideController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.RoomMessageController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.RoomNetworkController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.RoomStateController;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.WishPlayController;

public class LiveControllerManager extends ControllerManager<BaseLiveController> {

    public LiveControllerManager(HostProvider host) {
        super(host);
    }

    @Override
    public void registerControllers() {

        // The keys are what getController looks up, and several differ from the class they hold.
        // Look controllers up by key. Registration order is the order every dispatch calls them. A
        // repeated key replaces the earlier controller but keeps its slot.
        registerController("roomcontroller.WishPlayController", new WishPlayController());
        registerController("roomcontroller.RoomGuideController", new RoomManagerGuideController());
        registerController("roomcontroller.AnchorUvController", new AnchorUvController());
        registerController("roomcontroller.PlayTipController", new PlayTipController());
        registerController("roomcontroller.PlayTogetherController", new PlayTogetherController());
        registerController("roomcontroller.WebPluginController", new WebPluginController());
        // LiveDurationController is reachable only through this key, so getController called with
        // its class name returns null.
        registerController("roomcontroller.UploadSpeedAndLatencyController", new LiveDurationController());
        registerController("roomcontroller.VisitorFollowerNumController", new FansCountController());
        registerController("roomcontroller.RoomMessageController", new RoomMessageController());
        registerController("roomcontroller.RoomStateController", new RoomStateController());
        registerController("roomcontroller.RoomNetworkController", new RoomNetworkController());
        // FaceDetectFragment sits in the same map, so it receives every dispatch like the other
        // controllers, last in order.
        registerController("facedetect.live.RoomFaceDetectController", new FaceDetectFragment());

    }

    /**
     * This is called separately from dispatchViewCreated. RoomManagerGuideController uses this
     * later hook to find its guide view and show its second guide.
     */
    public void dispatchViewReady(View contentView, Bundle savedInstanceState) {
        for (BaseLiveController controller : controllers.values()) {
            controller.onViewReady(contentView, savedInstanceState);
        }
    }

    /**
     * The controllers' live work sits in onResume, so the start of the live runs it the first
     * time; afterwards the activity dispatches resume and pause while living.
     */
    public void dispatchLiveStarted() {
        dispatchResume();
    }

    /**
     * RoomManagerGuideController reacts by hiding its guide view. Controllers that don't override
     * onRoomHidden do nothing.
     */
    public void dispatchRoomHidden() {
        for (BaseLiveController controller : controllers.values()) {
            controller.onRoomHidden();
        }
    }

    /**
     * Once dispatchDestroy has set host to null, this returns without doing anything.
     */
    public void closeRoom() {
        if (host != null) {
            host.closeRoom();
        }
    }

}

/*
 * Checks that ending a live while a wish effect is on goes through a confirmation dialog. The test
 * opens the living room with no backend, turns the effect on through the room's
 * WishPlayController, asks AppController for the wish tips, clicks the dialog's confirm button and
 * checks that the effect is off and the end-of-live fragment is attached. tearDown destroys the
 * activity if it is still alive and calls finishLive so the singleton does not keep this live.
 */
package com.netease.ccrecordlive.controller.chat;

import static com.netease.ccrecordlive.BackendTestSupport.withText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.Model2LivingRoom;
import com.netease.ccrecordlive.activity.choose.model.QualityItem;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.living.roomcontroller.controllers.WishPlayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Ending a live while a wish effect plays: the anchor is asked first, and confirming ends it. */
@RunWith(RobolectricTestRunner.class)
public class AppControllerWishExitTest {
    private ActivityController<LivingRoomActivity> room;

    @After
    public void tearDown() {
        // room is assigned on the test's first line, so it is not null here unless building the
        // activity itself threw.
        if (!room.get().isDestroyed()) {
            room.pause().stop().destroy();
        }
        AppController.getInstance().finishLive();
    }

    @Test
    public void confirmingTheWishTipTurnsTheEffectOffAndEndsTheLive() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingRoomActivity.class).putExtra("key_parameter_config_model",
                new Model2LivingRoom("我的直播", "65001", "", QualityItem.Quality.SD, 361433, 4812));
        room = Robolectric.buildActivity(LivingRoomActivity.class, intent).setup();
        // The controller is fetched from the room's controller manager by the key
        // "roomcontroller.WishPlayController"; the cast holds only while that key maps to a
        // WishPlayController.
        WishPlayController wish = (WishPlayController) room.get().getRoomControllerManager()
                .getController("roomcontroller.WishPlayController");
        // The effect is switched on first so that showWishMicTips has an active effect to ask
        // about.
        wish.setWishEffect(true);

        AppController.getInstance().showWishMicTips();
        // A phone has been up longer than the buttons' double-click guard (600 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog tips = ShadowDialog.getLatestDialog();
        // The confirm button is found by its text from string resources, not by view id.
        withText(tips.getWindow().getDecorView(), room.get().getString(R.string.text_anchor_wish_live_mic_tips_confirm)).performClick();
        // Runs the work the click posted to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(wish.isWishEffectActive());
        assertNotNull(room.get().getSupportFragmentManager().findFragmentByTag("LiveEndDialogFragment"));
    }
}

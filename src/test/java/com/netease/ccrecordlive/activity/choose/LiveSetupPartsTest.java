/*
 * Drives the live-setup pieces under Robolectric and checks what each hands back. The channel
 * chooser's three quality wheels write their turned positions both to a callback and to
 * LiveSettingsStore. Three category screens each load games from the backend, render them in a
 * RecyclerView and return or store the tapped game. Tests that need the server start the backend
 * through ChooseTestSupport and stop it in a finally block, so a failed assertion still tears it
 * down. Lists are measured and laid out by hand at 1080 by 1920, because a RecyclerView creates no
 * child views until a layout pass runs, and only then can a child be clicked.
 */
package com.netease.ccrecordlive.activity.choose;

import static com.netease.ccrecordlive.BackendTestSupport.withText;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.ChannelChooser;
import com.netease.ccrecordlive.activity.choose.widget.channelchoose.WheelView3D;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.Backend;

/**
 * Parts of the live setup: the custom stream-quality wheels, and the game category screen and
 * search against the backend stand-in's game catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSetupPartsTest {

    @Before
    public void setUp() {
        // Runs before every test so that code reading the current user's id finds a non-empty
        // value.
        UInfoController.getInstance().uid = "1024";
    }

    @Test
    public void theCustomQualityWheelsStoreTheTurnedValues() {
        LiveSettingsStore.setDpi(1);
        LiveSettingsStore.setFps(1);
        LiveSettingsStore.setKpb(4);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ChannelChooser chooser = new ChannelChooser.Builder(activity, null).setRootView(root).build();
        final Object[] chosen = new Object[1];
        // The callback receives the chosen options as an int array. A one-element array holds it
        // because the lambda may only capture effectively final locals.
        chooser.setCallback(options -> chosen[0] = options);

        chooser.show();
        List<WheelView3D> wheels = new ArrayList<>();
        // The chooser adds its views under the root passed to its builder, so the wheels are
        // collected from there in child order: resolution, frame rate, bitrate.
        collectWheels(root, wheels);
        assertEquals(3, wheels.size());
        assertEquals(1, wheels.get(0).getCurrentItem());
        // The resolution wheel is turned down by one item, the bitrate wheel up by two.
        wheels.get(0).totalScrollY += wheels.get(0).itemHeight;
        // Changing totalScrollY directly moves a wheel by whole item heights without any touch
        // gesture; subtracting moves toward lower item indices.
        wheels.get(2).totalScrollY -= 2 * wheels.get(2).itemHeight;
        withText(root, "确定").performClick();

        // Trace: the resolution wheel goes from item 1 down one item to 2, the frame-rate wheel
        // stays at 1, and the bitrate wheel goes from 4 back two items to 2. That gives {2, 1, 2},
        // and the store then holds the same three values.
        assertArrayEquals(new int[]{2, 1, 2}, (int[]) chosen[0]);
        assertEquals(2, LiveSettingsStore.getDpi());
        assertEquals(1, LiveSettingsStore.getFps());
        assertEquals(2, LiveSettingsStore.getKpb());
        // After confirming, the chooser has removed all of its views from the root.
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void theCategorySearchFindsGamesByTheKeywordsLettersAndReturnsThePick() throws Exception {
        Backend backend = ChooseTestSupport.startBackend();
        try {
            SearchGameCategoryActivity activity = Robolectric.buildActivity(SearchGameCategoryActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.list_search_game_category);
            // The search screen fills the private allCategoryJson field asynchronously, so typing
            // before it is set would search an empty catalogue.
            waitFor(() -> ReflectionHelpers.getField(activity, "allCategoryJson") != null);

            ((EditText) activity.findViewById(R.id.input_content)).setText("星场");

            // The list becomes visible only once there are results. "星场" is not a contiguous part
            // of "星际战场", yet exactly one match is expected, so the match is made on the keyword's
            // individual characters.
            waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
            assertEquals(1, list.getAdapter().getItemCount());
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).performClick();

            ShadowActivity shadow = shadowOf(activity);
            // The pick goes back in two ways: result code 100 with a gameType extra for the
            // caller, and the selected category in the shared ChooseSessionHolder.
            assertEquals(100, shadow.getResultCode());
            assertEquals("1001", shadow.getResultIntent().getStringExtra("gameType"));
            assertEquals("星际战场", ChooseSessionHolder.getInstance().selectedCategory.name);
            assertTrue(activity.isFinishing());
        } finally {
            ChooseTestSupport.stop(backend);
        }
    }

    @Test
    public void theGameCategoryScreenShowsTheChosenTabsGamesAndAPickIsTakenForTheLive() throws Exception {
        Backend backend = ChooseTestSupport.startBackend();
        try {
            // tabSelectedType 2 opens the screen on a given tab. Several tab fragments can be
            // attached at once, so the loop keeps the list of the one that is both visible and
            // marked user-visible.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameCategoryActivity.class).putExtra("tabSelectedType", 2);
            GameCategoryActivity activity = Robolectric.buildActivity(GameCategoryActivity.class, intent).setup().get();

            waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 0);
            RecyclerView list = null;
            for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                    list = fragment.getView().findViewById(R.id.content_list);
                }
            }
            final RecyclerView games = list;
            // The game is found by its displayed name rather than by position, so this wait only
            // has to ensure at least two games are bound.
            waitFor(() -> games.getAdapter() != null && games.getAdapter().getItemCount() >= 2);
            games.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            games.layout(0, 0, 1080, 1920);
            View second = null;
            for (int i = 0; i < games.getChildCount(); i++) {
                TextView name = games.getChildAt(i).findViewById(R.id.game_item_name);
                if (name != null && "休闲棋牌".contentEquals(name.getText())) {
                    second = games.getChildAt(i);
                }
            }
            second.performClick();

            assertEquals("2002", ChooseSessionHolder.getInstance().selectedCategory.gametype);
            // A pick is recorded in the session holder and also saved as the first entry of the
            // store's live category list.
            assertEquals("2002", LiveSettingsStore.getLivesCategory().get(0).gametype);
            assertTrue(activity.isFinishing());
        } finally {
            ChooseTestSupport.stop(backend);
        }
    }

    @Test
    public void theCategoryGridListsTheServersGamesAndReturnsThePick() throws Exception {
        Backend backend = ChooseTestSupport.startBackend();
        try {
            CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
            com.netease.ccrecordlive.application.AppContext.getInstance().currentActivity = activity;
            RecyclerView grid = activity.findViewById(R.id.content_list);

            waitFor(() -> grid.getAdapter() != null);
            // There is exactly one cell per game in the backend's catalogue, with no extra cells.
            assertEquals(backend.chooseApi.games.size(), grid.getAdapter().getItemCount());
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            // Child 1 is the catalogue's second game; its gameType and name come back as the
            // "gameType" and "class" result extras.
            grid.getChildAt(1).performClick();

            assertEquals("1002", shadowOf(activity).getResultIntent().getStringExtra("gameType"));
            assertEquals("荒野求生", shadowOf(activity).getResultIntent().getStringExtra("class"));
            assertTrue(activity.isFinishing());
        } finally {
            ChooseTestSupport.stop(backend);
        }
    }

    /**
     * A depth-first walk that stops descending at a WheelView3D, so a wheel's own children are
     * never searched.
     */
    private static void collectWheels(View view, List<WheelView3D> wheels) {
        if (view instanceof WheelView3D) {
            wheels.add((WheelView3D) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }
}

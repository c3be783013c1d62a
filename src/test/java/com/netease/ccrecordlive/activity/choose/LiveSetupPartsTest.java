package com.netease.ccrecordlive.activity.choose;

import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.map;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.startServer;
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
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Parts of the live setup: the custom stream-quality wheels and the game category search. */
@RunWith(RobolectricTestRunner.class)
public class LiveSetupPartsTest {

    @Before
    public void setUp() {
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
        chooser.setCallback(options -> chosen[0] = options);

        chooser.show();
        List<WheelView3D> wheels = new ArrayList<>();
        collectWheels(root, wheels);
        assertEquals(3, wheels.size());
        assertEquals(1, wheels.get(0).getCurrentItem());
        // The resolution wheel is turned down by one item, the bitrate wheel up by two.
        wheels.get(0).totalScrollY += wheels.get(0).itemHeight;
        wheels.get(2).totalScrollY -= 2 * wheels.get(2).itemHeight;
        clickText(root, "确定");

        assertArrayEquals(new int[]{2, 1, 2}, (int[]) chosen[0]);
        assertEquals(2, LiveSettingsStore.getDpi());
        assertEquals(1, LiveSettingsStore.getFps());
        assertEquals(2, LiveSettingsStore.getKpb());
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void theCategorySearchFindsGamesByTheKeywordsLettersAndReturnsThePick() throws Exception {
        Map<String, String> replies = map("/v1/mgamelivetool/kbapp/games",
                "{\"code\":\"ok\",\"data\":{\"cate_type\":0,\"list\":["
                        + "{\"icon\":\"\",\"gametype\":\"1001\",\"name\":\"王者荣耀\"},"
                        + "{\"icon\":\"\",\"gametype\":\"1002\",\"name\":\"和平精英\"},"
                        + "{\"icon\":\"\",\"gametype\":\"1003\",\"name\":\"王牌战车\"}]}}");
        Map<String, String> requests = map();
        HttpServer server = startServer(replies, requests);
        try {
            SearchGameCategoryActivity activity = Robolectric.buildActivity(SearchGameCategoryActivity.class).setup().get();
            waitFor(() -> requests.containsKey("/v1/mgamelivetool/kbapp/games"));
            Thread.sleep(200);

            ((EditText) activity.findViewById(R.id.input_content)).setText("王荣");

            RecyclerView list = activity.findViewById(R.id.list_search_game_category);
            waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
            assertEquals(1, list.getAdapter().getItemCount());
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).performClick();

            ShadowActivity shadow = shadowOf(activity);
            assertEquals(100, shadow.getResultCode());
            assertEquals("1001", shadow.getResultIntent().getStringExtra("gameType"));
            assertEquals("王者荣耀", ChooseSessionHolder.getInstance().selectedCategory.name);
            assertTrue(activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theGameCategoryScreenShowsTheChosenTabsGamesAndAPickIsTakenForTheLive() throws Exception {
        Map<String, String> replies = map("/v1/mgamelivetool/kbapp/games",
                "{\"code\":\"ok\",\"data\":{\"cate_type\":2,"
                        + "\"cate_list\":[{\"type\":0,\"name\":\"全部\"},{\"type\":2,\"name\":\"手游\"}],"
                        + "\"list\":[{\"icon\":\"\",\"gametype\":\"1004\",\"name\":\"蛋仔派对\"},"
                        + "{\"icon\":\"\",\"gametype\":\"1005\",\"name\":\"金铲铲之战\"}]}}");
        Map<String, String> requests = map();
        HttpServer server = startServer(replies, requests);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameCategoryActivity.class).putExtra("tabSelectedType", 2);
            GameCategoryActivity activity = Robolectric.buildActivity(GameCategoryActivity.class, intent).setup().get();

            waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 0);
            waitFor(() -> requests.getOrDefault("/v1/mgamelivetool/kbapp/games", "").contains("cate_type=2"));
            RecyclerView list = null;
            for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                    list = fragment.getView().findViewById(R.id.content_list);
                }
            }
            final RecyclerView games = list;
            waitFor(() -> games.getAdapter() != null && games.getAdapter().getItemCount() >= 2);
            games.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            games.layout(0, 0, 1080, 1920);
            View second = null;
            for (int i = 0; i < games.getChildCount(); i++) {
                TextView name = games.getChildAt(i).findViewById(R.id.game_item_name);
                if (name != null && "金铲铲之战".contentEquals(name.getText())) {
                    second = games.getChildAt(i);
                }
            }
            second.performClick();

            assertEquals("1005", ChooseSessionHolder.getInstance().selectedCategory.gametype);
            assertEquals("1005", LiveSettingsStore.getLivesCategory().get(0).gametype);
            assertTrue(activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    private static void collectWheels(View view, List<WheelView3D> wheels) {
        if (view instanceof WheelView3D) {
            wheels.add((WheelView3D) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}

/*
 * Shows live categories as swipeable tabs, taking the tab list from the launching intent or, when
 * none is passed, fetching it from the server behind a loading, error and empty state view.
 * onCreate builds the state view first because readIntentData may already call loadCategories,
 * which uses it. readIntentData also fills tabModels and fromTab before the pager adapter is built
 * from them. A successful fetch appends tabs and rebuilds the pager and tab strip. When the search
 * screen answers with code 100, the chosen "class" and "gameType" go back to this activity's
 * caller and the activity closes.
 */
package com.netease.ccrecordlive.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.widget.LiveStateLayout;
import com.netease.cc.widget.slidingtab.CommonSlidingTabStrip;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.adapter.GameCategoryPagerAdapter;
import com.netease.ccrecordlive.activity.choose.model.AllLiveCategoryModel;
import com.netease.ccrecordlive.activity.choose.model.GameCategoryInfo;
import com.netease.ccrecordlive.activity.choose.model.LiveTabModel;
import com.netease.ccrecordlive.application.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameCategoryActivity extends BaseFragmentActivity {
    /**
     * Passed to the pager adapter on each initViewPager call; readIntentData and a successful
     * fetch append to it, and the fetch path calls initViewPager again afterwards so the new tabs
     * are picked up.
     */
    private List<LiveTabModel> tabModels = new ArrayList<>();
    private GameCategoryPagerAdapter pagerAdapter;
    private CommonSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private LinearLayout searchLayout;
    private LiveStateLayout loadingView;
    /**
     * Overwritten in readIntentData by the "game_category_tab_from" extra, which is null when that
     * extra is absent; the value is forwarded to the pager adapter and to the search screen.
     */
    private String fromTab = "";//记录 从哪个tab 进入的分类列表
    /**
     * cate game api result json
     */
    public String categoryJson = null;

    /**
     * Set together with categoryJson only after a response with code "ok" parses; both stay null
     * before that, and also when the tabs come from the intent.
     */
    public List<GameCategoryInfo> gameItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_category);
        initLoadingView();
        readIntentData();
        initTitleBar();
        initSearchEntry();
        initViewPager();
        initTabStrip();
    }

    private void initLoadingView() {
        // Wraps the content container so it can switch between loading, error, empty and content;
        // its click listener reruns the fetch, which is how the error view recovers.
        loadingView = new LiveStateLayout(findViewById(R.id.content_container));
        loadingView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/GameCategoryActivity",
                        "onClick", "72", v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        TextView textTitle = (TextView) findViewById(R.id.text_toptitle);
        backButton = (ImageView) findViewById(R.id.btn_topback);
        textTitle.setText(R.string.txt_game_category_title);
        backButton.setOnClickListener(backClickListener);
    }

    private void initSearchEntry() {
        searchLayout = (LinearLayout) findViewById(R.id.layout_search_game_category);
        searchLayout.setOnClickListener(new AbsDebounceOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(GameCategoryActivity.this, SearchGameCategoryActivity
                        .class);
                intent.putExtra("game_category_tab_from", fromTab);
                // Request code 100 is matched in onActivityResult together with result code 100
                // from the search screen.
                startActivityForResult(intent, 100);
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/GameCategoryActivity",
                        "onSingleClick", "94", v);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pair 100/100 is handled: the chosen "class" and "gameType" extras are copied
        // into a new intent, returned to this activity's caller with result code 0, and this
        // screen closes; nothing is started with that intent, it only carries the result.
        if (requestCode == 100 && resultCode == 100) {
            Intent intent = new Intent(this, ParameterConfigActivity.class);
            intent.putExtra("class", data.getStringExtra
                    ("class"));
            intent.putExtra("gameType", data.getStringExtra
                    ("gameType"));

            setResult(0, intent);
            finish();
        }
    }

    private void initViewPager() {
        // Built from whatever tabModels holds at this moment; on the intent path that is the
        // passed tabs, on the fetch path the adapter is built again after the response fills the
        // list.
        pagerAdapter = new GameCategoryPagerAdapter(getSupportFragmentManager(), tabModels, fromTab);
        viewPager = (ViewPager) findViewById(R.id.view_pager_live_list);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every tab page stays attached once created instead
        // of being destroyed when the user swipes away.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    }

    private void initTabStrip() {
        tabStrip = (CommonSlidingTabStrip) findViewById(R.id.tab_strip_game_category);
        tabStrip.setTabGravityCenter(true);
        tabStrip.setTextColorResource(R.color.color_333333);
        tabStrip.setTabChoseTextColorResource(R.color.color_333333);
        tabStrip.setTabChoseTextBold(true);
        tabStrip.setTextSizeInSP(14);
        tabStrip.setTabChoseTextSizeInSP(14);
        tabStrip.setIndicatorColor(AppResHelper.getColor(R.color.color_0093fb));
        tabStrip.setIndicatorHeight(DisplayUtils.dpToPx(AppContext.getInstance(), 4.0f));
        tabStrip.setIndicatorWidth(DisplayUtils.dpToPx(AppContext.getInstance(), 20.0f));
        tabStrip.setTabPaddingLeftRight(30);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setPaddingBottom(0);
        tabStrip.setUnderlineColor(R.color.transparent);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(AppResHelper.getColor(R.color.transparent));

        tabStrip.setSmoothScroll(false);
        tabStrip.setUnderLineCircular(true);
        tabStrip.setUnderlineHeight(0);

        // Binds the strip to the pager and opens it at the tab chosen by getSelectedTabIndex;
        // initViewPager always sets an adapter first, so this branch normally runs.
        if (viewPager != null && viewPager.getAdapter() != null) {
            tabStrip.setViewPagerAt(viewPager, getSelectedTabIndex());
        }
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                BehaviorLog.logPageSelected("com/netease/ccrecordlive/activity/choose/GameCategoryActivity$3",
                        "onPageSelected", "154", this, position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs before initViewPager in onCreate so the adapter sees the passed tabs and fromTab.
     */
    void readIntentData() {
        Intent i = getIntent();
        List<LiveTabModel> tabs = (List<LiveTabModel>) i.getSerializableExtra("tabType");
        fromTab = i.getStringExtra("game_category_tab_from");
        if (tabs != null) {
            tabModels.addAll(tabs);
        }
        //没有传入栏目时从服务器加载
        if (tabModels.size() == 0) {
            // Relies on loadingView, which initLoadingView created earlier in onCreate.
            loadCategories();
        }
    }

    public void loadCategories() {
        loadingView.showLoading();
        // The callback parses the JSON response on success and shows the error view on a transport
        // error.
        HttpRequestUtil.requestCateGames(0, new BaseHttpCallback(){
            @Override
            public void onResponse(Object response, int tag) {
                handleCategoryResponse((JSONObject) response, tag);
            }

            @Override
            public void onError(Exception e, int tag) {
                loadingView.showError();
            }

            public void handleCategoryResponse(JSONObject response, int tag) {
                try {
                    String code = response.optString("code");
                    // Only code "ok", in any case, is handled. Any other code shows the error
                    // view, and tapping it retries.
                    if ("ok".equalsIgnoreCase(code)) {
                        JSONObject dataJson = response.optJSONObject("data");
                        categoryJson = dataJson.toString();
                        AllLiveCategoryModel cateGamesModel = JsonModel.parseObject(categoryJson, AllLiveCategoryModel.class);
                        gameItems = cateGamesModel.allGameItems;

                        // Tabs are appended to any already held, then the pager and strip are
                        // rebuilt; an "ok" response with no categories shows the empty view.
                        tabModels.addAll(cateGamesModel.allCatogories);
                        if (tabModels.size() > 0) {
                            initViewPager();
                            initTabStrip();
                            loadingView.showContent();
                        } else {
                            loadingView.showEmpty();
                        }
                    } else {
                        loadingView.showError();
                    }
                } catch (Exception e) {
                    // A null "data" object or a parse failure is logged, and the error view is
                    // shown.
                    Log.e(GameCategoryActivity.class.getSimpleName(), e.toString(), true);
                    loadingView.showError();
                }
            }
        });
    }

    /**
     * Returns the position of the first tab whose type equals the "tabSelectedType" extra, else 0.
     * Example: tab types [3, 5, 7] with extra 5 give 1; extra 9 gives 0. A missing extra reads as
     * type 0, so a tab of type 0 would be chosen.
     */
    private int getSelectedTabIndex() {
        int type = getIntent().getIntExtra("tabSelectedType", 0);
        if (tabModels != null) {
            int itemNum = tabModels.size();
            for (int i = 0; i < itemNum; i++) {
                LiveTabModel item = tabModels.get(i);
                if (item != null && item.type == type) {
                    return i;
                }
            }
        }
        return 0;
    }
}

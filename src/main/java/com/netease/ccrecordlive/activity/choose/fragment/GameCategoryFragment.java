/*
 * Shows one tab of game categories as a three-column grid and, when one is tapped, puts its name
 * and type on the current activity's result and finishes that activity. Data comes first from a
 * per-tab cache and then from a refresh that runs only when the last saved refresh time is at
 * least REFRESH_INTERVAL old. Tab type 0 reuses the JSON already held by the host
 * GameCategoryActivity; other types request it over HTTP. Loading waits until the view exists and
 * the tab is visible, and the cache key built from the class name and tab type is shared by the
 * cached JSON and the stored refresh time.
 */
package com.netease.ccrecordlive.activity.choose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.CacheUtil;
import com.netease.cc.utils.CollectionUtil;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.NetworkUtil;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.widget.LiveStateLayout;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.GameCategoryActivity;
import com.netease.ccrecordlive.activity.choose.ParameterConfigActivity;
import com.netease.ccrecordlive.activity.choose.adapter.GameCategoryItemAdapter;
import com.netease.ccrecordlive.activity.choose.model.AllLiveCategoryModel;
import com.netease.ccrecordlive.activity.choose.model.GameCategoryInfo;
import com.netease.ccrecordlive.activity.choose.model.LiveTabModel;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameCategoryFragment extends Fragment {
    private static final String CATEGORY_MODEL = "game_category_tab_model";
    private static final String CATEGORY_PAGE_TYPE = "game_category_tab_from";

    private static final int FITTER_SPACE_LENGTH = 3;
    private static final int REFRESH_INTERVAL = 5 * 60 * 1000; // 5分钟
    public static final String TAG = "";

    List<GameCategoryInfo> categories = new ArrayList<>();
    GameCategoryItemAdapter adapter;
    RecyclerView recyclerView;

    LiveStateLayout stateView;

    HttpCall requestHandle;

    boolean loaded = false;

    /**
     * Set to -1 until needRefresh first reads the persisted refresh time.
     */
    long lastRefreshTime = -1;

    /**
     * Keeps the cache from being read more than once per fragment instance.
     */
    boolean cacheLoaded = false;
    /**
     * Tab type from the LiveTabModel argument; it stays 0 when no model is passed.
     */
    private int categoryType = 0;

    public static GameCategoryFragment newInstance(LiveTabModel tabModel, String from) {
        GameCategoryFragment fragment = new GameCategoryFragment();

        Bundle b = new Bundle();
        b.putSerializable(CATEGORY_MODEL, tabModel);
        b.putString(CATEGORY_PAGE_TYPE, from);
        fragment.setArguments(b);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the adapter is used because categoryType selects both the cache key and
        // the request.
        readArguments(getArguments());

        View view = inflater.inflate(R.layout.fragment_game_category, container, false);
        recyclerView = view.findViewById(R.id.content_list);
        adapter = new GameCategoryItemAdapter(categories);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The tapped category's name and type go back as intent extras on the current activity,
        // which is then finished, returning to whichever activity started it.
        adapter.setListener((categoryInfo) -> {
            Intent intent = new Intent(AppContext.getInstance().currentActivity, ParameterConfigActivity.class);
            intent.putExtra("class", categoryInfo.getGameName());
            intent.putExtra("gameType", categoryInfo.getGameType());
            AppContext.getInstance().currentActivity.setResult(Activity.RESULT_CANCELED, intent);
            AppContext.getInstance().currentActivity.finish();
        });

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // 3 dp of padding on every side of the grid.
        int padding = DisplayUtils.dpToPx(AppContext.getInstance(), FITTER_SPACE_LENGTH);
        recyclerView.setPadding(padding, padding, padding, padding);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateView = new LiveStateLayout(recyclerView);
        stateView.setEmptyTextColor(AppResHelper.getColor(R.color.transparent));
        stateView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategory();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/fragment/GameCategoryFragment", "onClick",
                        "113", v);
            }
        });

        // Marks the view as ready so setUserVisibleHint may start loading; a visible tab loads
        // immediately, and hidden tabs wait until they are shown.
        loaded = true;
        stateView.showLoading();
        if (getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before onViewCreated, when stateView is still null, so the loaded
        // flag holds off loading until the views exist.
        if (loaded && isVisibleToUser) {
            loadData();
        }
    }

    /**
     * Shows cached categories at once when there are any, then fetches fresh data only if the
     * refresh interval has passed.
     */
    public void loadData() {
        if (!cacheLoaded) {
            loadCache();
        }

        refreshIfNeeded();
    }

    protected long getCacheTime() {
        return AppSettings.getLongSetting(AppContext.getInstance(), getCacheKey());
    }

    /**
     * For example, a refresh saved 200000 ms ago gives 200000 < 300000, so no fetch; 300000 ms or
     * more triggers one.
     */
    protected boolean needRefresh() {
        if (lastRefreshTime == -1) {
            lastRefreshTime = getCacheTime();
        }
        Log.info(TAG, "needRefresh judge = " + (System.currentTimeMillis() - lastRefreshTime >= REFRESH_INTERVAL), true);
        return System.currentTimeMillis() - lastRefreshTime >= REFRESH_INTERVAL;
    }

    public boolean refreshIfNeeded() {
        if (needRefresh()) {
            fetchCategory();
            return true;
        }
        return false;
    }

    /**
     * Returns false with no network, showing the toast only while the fragment is resumed, and
     * also returns false once the fragment has no activity.
     */
    public boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(AppContext.getInstance())) {
            if (isResumed()) {
                UITools.showToastByResId(AppContext.getInstance(), R.string.tip_networkdisenable, Toast.LENGTH_SHORT);
            }
            return false;
        }

        return getActivity() != null;
    }

    protected void fetchCategory() {
        if (!checkNetwork()) {
            return;
        }

        stateView.showLoading();

        Log.info(TAG, "fetchCategory start", true);

        // Type 0 skips the request when the host activity already holds both the raw JSON and the
        // parsed items, caching and showing them as if they had just been fetched; the cast
        // requires that host to be a GameCategoryActivity.
        if (categoryType == 0) {
            GameCategoryActivity activity = (GameCategoryActivity) getActivity();
            if (activity.categoryJson != null && activity.gameItems != null) {
                saveCache(activity.categoryJson);
                saveRefreshTime();
                showCategories(activity.gameItems);
                return;
            }
        }

        requestHandle = HttpRequestUtil.requestCateGames(categoryType, new BaseHttpCallback() {
            @Override
            public void onResponse(Object response, int int1) {
                parseResponse((JSONObject) response, int1);
            }

            @Override
            public void onError(Exception e, int int1) {
                Log.info(TAG, "fetchCategory onError  :  Exception = " + e.getMessage(), true);
                showError();
            }

            public void parseResponse(JSONObject object, int int1) {
                try {
                    // Only a code of "ok", in any letter case, counts as success; a missing data
                    // object makes optJSONObject return null, and the resulting exception is
                    // caught below and shown as an error.
                    if ("ok".equalsIgnoreCase(object.optString("code"))) {
                        String c = object.optJSONObject("data").toString();

                        // The data object is cached before parsing, so even a payload that later
                        // fails to parse has already replaced the cache.
                        saveCache(c);
                        AllLiveCategoryModel allLiveCategoryModel = JsonModel.parseObject(c, AllLiveCategoryModel.class);

                        saveRefreshTime();
                        showCategories(allLiveCategoryModel.allGameItems);
                    } else {
                        Log.info(TAG, "fetchCategory onResponse error result = 0 :  response = " + (StringUtils.isValidString(object.toString()) ? object : "error"), true);
                        showError();
                    }
                } catch (Exception e) {
                    Log.info(TAG, "fetchCategory onResponse onError  :  Exception = " + e.getMessage(), true);
                    showError();

                }
            }
        });
    }

    /**
     * Switches the state layout to its error view, whose click handler retries fetchCategory; the
     * toast appears only while resumed.
     */
    public void showError() {
        stateView.showError();

        if (isResumed()) {
            UITools.showToastByResId(AppContext.getInstance(), R.string.text_network_server_error2, Toast.LENGTH_SHORT);
        }
    }

    /**
     * A null or empty list shows the empty state and leaves any categories already shown
     * untouched; otherwise the shared list is refilled in place and handed back to the adapter.
     */
    private void showCategories(List<GameCategoryInfo> gameCategoryInfoList) {
        if (CollectionUtil.isListEmpty(gameCategoryInfoList)) {
            stateView.showEmpty();
            return;
        }

        categories.clear();
        categories.addAll(gameCategoryInfoList);

        adapter.setItems(categories);
        stateView.showContent();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a request still pending from fetchCategory when the view is torn down.
        if (requestHandle != null) {
            requestHandle.cancel();
        }
    }

    /**
     * Marks the cache as loaded so a later loadData does not overwrite fresher data with the
     * cached copy.
     */
    protected void saveCache(String content) {
        cacheLoaded = true;
        CacheUtil.saveCache(content, getCacheKey());
    }

    protected void loadCache() {
        try {
            String tabJson = CacheUtil.getCache(getCacheKey());
            // Returning before the flag is set lets a later loadData try the cache again.
            if (StringUtils.isEmpty(tabJson)) {
                return;
            }

            // 标志已经加载过缓存
            cacheLoaded = true;
            AllLiveCategoryModel allLiveCategoryModel = JsonModel.parseObject(tabJson, AllLiveCategoryModel.class);
            showCategories(allLiveCategoryModel.allGameItems);
        } catch (Exception e) {
            Log.e(TAG, "game category load cache error :" + e.getMessage(), true);
        }
    }

    /**
     * For example, tab type 0 gives the key "GameCategoryFragment0".
     */
    protected String getCacheKey() {
        return this.getClass().getSimpleName() + categoryType;
    }

    /**
     * Stored in memory and persisted under the cache key so that needRefresh survives a new
     * fragment instance.
     */
    protected void saveRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
        AppSettings.setLongSetting(AppContext.getInstance(), getCacheKey(), lastRefreshTime);
    }

    /**
     * Reads the tab type from the bundle; when no arguments are set, categoryType keeps its
     * default of 0.
     */
    private void readArguments(Bundle bundle) {
        if (getArguments() == null) {
            return;
        }
        LiveTabModel tabModel = (LiveTabModel) bundle.getSerializable(CATEGORY_MODEL);
        if (tabModel != null) {
            categoryType = tabModel.type;
        }
    }
}

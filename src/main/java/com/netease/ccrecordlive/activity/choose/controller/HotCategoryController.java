/*
 * Builds the five-column hot-category grid: up to four categories plus a trailing "more" entry.
 * Categories come first from the stored hot list. They are then topped up to four from the stored
 * full list, or from a network request when that stored list has fewer than four entries. Along
 * the way, the session's selected category becomes the first available one and ObjectIntHolder(8)
 * is posted. init must run first because it supplies the RecyclerView and context; an IntHolder
 * event with value 3 rebuilds everything.
 */
package com.netease.ccrecordlive.activity.choose.controller;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.JsonModel;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.GameCategoryActivity;
import com.netease.ccrecordlive.activity.choose.adapter.CategoryParamAdapter;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.choose.model.AllLiveCategoryModel;
import com.netease.ccrecordlive.activity.choose.model.GameCategoryInfo;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.holder.IntHolder;
import com.netease.ccrecordlive.holder.ObjectIntHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 热门分类的数据控制器
 */
public class HotCategoryController {
    private RecyclerView categoryList;
    private List<GameCategoryInfo> hotCategories;
    private List<GameCategoryInfo> liveCategories;
    private ArrayList<GameCategoryInfo> selectedCategories;
    private HashSet<GameCategoryInfo> uniqueCategories;
    private CategoryParamAdapter adapter;
    private Context context;


    public void init(View root) {
        categoryList = root.findViewById(R.id.ry_hot_category);
        context = root.getContext();
        reload();
    }

    /**
     * Fresh lists are created on each run, so a reload after a category change does not append to
     * the old grid. Example: three hot categories leave selectedCategories at size 3, so the
     * top-up path runs; four or more go straight to the adapter.
     */
    private void reload() {
        loadCachedCategories();
        selectedCategories = new ArrayList<>();
        uniqueCategories = new HashSet<>();
        fillFromCache();
        if (selectedCategories.size() < 4) {
            fetchCategories();
        } else {
            setupAdapter();
        }
    }

    /**
     * The hot list wins over the full list when choosing the session's default category. If both
     * are null or empty, nothing is selected and no event is posted.
     */
    private void loadCachedCategories() {
        hotCategories = LiveSettingsStore.getLivesCategory();
        liveCategories = LiveSettingsStore.getAllCategory();
        if (hotCategories == null || hotCategories.size() == 0) {
            if (liveCategories != null && liveCategories.size() != 0) {
                ChooseSessionHolder.getInstance().selectedCategory = liveCategories.get(0);
                EventBus.getDefault().post(new ObjectIntHolder(8));
            }
        } else {
            ChooseSessionHolder.getInstance().selectedCategory = hotCategories.get(0);
            EventBus.getDefault().post(new ObjectIntHolder(8));
        }
    }

    public void fillFromCache() {
        if (hotCategories == null || hotCategories.size() == 0) {
            return;
        }
        // Only the first four hot entries are taken. Inserting at index 0 into the list that was
        // just created empty is the same as appending.
        uniqueCategories.addAll(hotCategories.subList(0, Math.min(hotCategories.size(), 4)));
        selectedCategories.addAll(0, hotCategories.subList(0, Math.min(hotCategories.size(), 4)));
    }

    public void fetchCategories() {
        // With four or more stored categories, no request is made. Example: hot [A, B] and stored
        // [A, C, D, E] give selSize 2; A is skipped as already present, C and D go to indexes 2
        // and 3, and the loop stops at four.
        if (liveCategories != null
                && liveCategories.size() >= 4) {
            int addCount = 0;
            int selSize = selectedCategories.size();
            for (int i = 0; i < liveCategories.size() && selSize + addCount < 4; i++) {
                GameCategoryInfo category = liveCategories.get(i);
                if (!selectedCategories.contains(category)) {
                    selectedCategories.add(selSize + addCount, category);
                    addCount++;
                }
            }
            setupAdapter();
        } else {
            // Otherwise the category list is requested from the server with requestCateGames(0,
            // ...). The grid appears only after an "ok" response.
            HttpRequestUtil.requestCateGames(0, new BaseHttpCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject data, int requestCode) {
                    try {
                        String code = data.optString("code");
                        if ("ok".equalsIgnoreCase(code)) {
                            // A missing data object makes requireNonNull throw. That exception,
                            // like any other failure in this block, is caught below and only
                            // logged, which leaves the grid unset.
                            String result = Objects.requireNonNull(data.optJSONObject("data")).toString();
                            AllLiveCategoryModel categoryParsedModel = JsonModel.parseObject(result, AllLiveCategoryModel.class);
                            if (categoryParsedModel == null) return;
                            List<GameCategoryInfo> categoryInfos = categoryParsedModel.allGameItems;
                            for (int i = 0; i < categoryInfos.size() && selectedCategories.size() < 4; i++) {
                                GameCategoryInfo category = categoryInfos.get(i);
                                if (!selectedCategories.contains(category)) {
                                    selectedCategories.add(category);
                                }
                            }
                            // The whole fetched list is stored for later reloads. The session
                            // default is taken from it only when no hot categories are stored.
                            LiveSettingsStore.setAllCategory(categoryInfos);
                            if (LiveSettingsStore.getLivesCategory().size() == 0) {
                                ChooseSessionHolder.getInstance().selectedCategory = categoryInfos.get(0);
                                EventBus.getDefault().post(new ObjectIntHolder(8));
                            }
                            setupAdapter();
                        }
                    } catch (Exception e) {
                        Log.e(GameCategoryActivity.class.getSimpleName(), e.toString(), true);
                    }
                }

                @Override
                public void onError(Exception error, int requestCode) {
                    Log.warn("CategoryParamController", "fetchCategory onError  :  Exception = " + error.getMessage(), true);
                }
            });
        }
    }

    /**
     * Needs at least four entries, because add(4, ...) throws IndexOutOfBoundsException on a
     * shorter list. The "more" item (viewType 0) sits at index 4 and fills the fifth column of the
     * single grid row.
     */
    private void setupAdapter() {
        GameCategoryInfo moreItem = new GameCategoryInfo();
        moreItem.viewType = 0;
        selectedCategories.add(4, moreItem);
        adapter = new CategoryParamAdapter(selectedCategories);
        categoryList.setAdapter(adapter);
        categoryList.setLayoutManager(new GridLayoutManager(context, 5));
    }

    /**
     * Delivered only once this instance is registered with EventBus. The reload is posted so it
     * runs after the current main-thread work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntHolder holder) {
        if (holder.value == 3) {
            Log.info("TAG_LIVE_SETTING", "开播品类变更 " + ChooseSessionHolder.getInstance().selectedCategory);
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }
}

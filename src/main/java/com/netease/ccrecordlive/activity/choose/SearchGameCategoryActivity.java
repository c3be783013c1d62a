/*
 * Lets the user type a keyword and see matching game categories in a three-column grid, then
 * returns the chosen category to the caller. onCreate reads the source-tab extra, sets up the
 * views, and requests the full category list, whose JSON is kept in allCategoryJson. Each text
 * change with a trimmed length under 20 cancels any running GameCategorySearchTask and starts a
 * new one. The task filters in the background, falling back to cached JSON if the request has not
 * answered. Tapping a result finishes with result code 100 and the category's "class" and
 * "gameType" extras.
 */
package com.netease.ccrecordlive.activity.choose;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.okhttp.request.HttpCall;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.CacheUtil;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.HttpRequestUtil;
import com.netease.cc.utils.JsonModel;
import com.netease.cc.utils.SimpleTextWatcher;
import com.netease.cc.utils.SoftKeyboardListener;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.adapter.GameCategoryItemAdapter;
import com.netease.ccrecordlive.activity.choose.fragment.GameCategoryFragment;
import com.netease.ccrecordlive.activity.choose.model.AllLiveCategoryModel;
import com.netease.ccrecordlive.activity.choose.model.GameCategoryInfo;
import com.netease.ccrecordlive.application.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏分类搜索界面
 */
public class SearchGameCategoryActivity extends BaseFragmentActivity {
    private TextView btnTopBack;
    private EditText searchInput;
    private ImageView clearButton;
    private FrameLayout resultContainer;

    private View noResultView;
    private LinearLayout loadingView;
    private RecyclerView gameList;

    private String keyword;//用户添加的搜索关键字

    private GameCategorySearchTask searchTask;//后台执行搜索任务
    private HttpCall categoryRequest;

    /**
     * Null until the category request succeeds. filterCategories reads it on the task's background
     * thread and uses the cache when it is empty.
     */
    private String allCategoryJson;
    private GameCategoryItemAdapter gameAdapter;
    private String fromTab = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_game_category);
        readIntentExtras();
        initViews();

        loadAllCategories();

        DialogUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.main_top_bar), true);
    }

    private void loadAllCategories() {
        //获取全部游戏分类
        HttpRequestUtil.requestCateGames(0, new BaseHttpCallback() {
            @Override
            public void onResponse(Object response, int errno) {
                // Any exception in parsing is caught and logged, such as a non-JSONObject response
                // or a missing "data" object.
                JSONObject data = (JSONObject) response;
                try {
                    final String code = data.optString("code");
                    if ("ok".equalsIgnoreCase(code)) {
                        // 全量数据
                        JSONObject categroyDataAll = data.optJSONObject("data");
                        allCategoryJson = categroyDataAll.toString();
                    }

                } catch (Exception e) {
                    Log.warn("SearchGameCategory fetchAllCategory error", true);
                }
            }

            @Override
            public void onError(Exception error, int errno) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (categoryRequest != null) {
            categoryRequest.cancel();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        fromTab = intent.getStringExtra("game_category_tab_from");
    }

    private void initViews() {
        btnTopBack = findViewById(R.id.btn_topback);
        searchInput = findViewById(R.id.input_content);
        clearButton = findViewById(R.id.img_del);
        resultContainer = findViewById(R.id.fl_searchresult);
        noResultView = findViewById(R.id.view_noresultfound);
        loadingView = findViewById(R.id.layout_loadText);
        gameList = findViewById(R.id.list_search_game_category);

        gameList.setLayoutManager(new GridLayoutManager(this, 3));
        // Pads the grid by 3 dp on every side.
        int padding = DisplayUtils.dpToPx(AppContext.getInstance(), 3f);
        gameList.setPadding(padding, padding, padding, padding);

        btnTopBack.setOnClickListener(backClickListener3);
        clearButton.setOnClickListener(clearClickListener);
        // Tapping the result area hides the keyboard and drops focus from the search box.
        resultContainer.setOnClickListener(new AbsDebounceOnClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                SoftKeyboardListener.hideSoftKeyboard(searchInput);
                searchInput.clearFocus();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/SearchGameCategoryActivity", "onSingleClick", "141", v);
            }
        });
        searchInput.requestFocus();
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The limit applies to trimmed text. A 19-character keyword is searched, while a
                // 20-character one only shows the toast and leaves earlier results in place.
                String content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    if (content.length() >= 20) {
                        UITools.showToast(AppContext.getInstance(), "很抱歉，最多输入20个字～", Toast.LENGTH_SHORT);
                    } else {
                        startSearch();
                    }
                }
                BehaviorLog.logTextChanged("com/netease/ccrecordlive/activity/choose/SearchGameCategoryActivity$3", "afterTextChanged", "151", this, s);
            }
        });
        // Every editor action is consumed by returning true. The search key never starts a search,
        // because the text watcher already did; it only warns on empty input or hides the
        // keyboard.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchInput.getText())) {
                        UITools.showToastByResId(AppContext.getInstance(), R.string.tips_search_content_cannot_empty, Toast.LENGTH_SHORT);
                    } else {
                        SoftKeyboardListener.hideSoftKeyboard(searchInput);
                        searchInput.clearFocus();
                    }
                }
                return true;
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cursor shows only while the field has focus, which resultContainer's click
                // and the search key remove.
                if (hasFocus) {
                    searchInput.setCursorVisible(true);
                } else {
                    searchInput.setCursorVisible(false);
                }
            }
        });
        // Runs after the watcher is attached, so the watcher sees empty text and hides the clear
        // button.
        searchInput.setText("");//默认清空关键字
    }

    /**
     * 取消上一次搜索，根据新的关键字重新搜索
     */
    private void startSearch() {
        // Only a RUNNING task is cancelled. With cancel(true), AsyncTask calls onCancelled instead
        // of onPostExecute, so the stale results are never shown.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }
        keyword = searchInput.getText().toString().trim();
        // The grid stays hidden until showSearchResults reveals it. For an empty keyword neither
        // the grid nor the no-result view is shown.
        gameList.setVisibility(View.GONE);
        if (StringUtils.isNotEmpty(keyword)) {
            loadingView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            // 搜索
            searchTask = new GameCategorySearchTask();
            searchTask.execute(keyword);
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs filterCategories on a background thread and hands the list to showSearchResults on the
     * main thread.
     */
    class GameCategorySearchTask extends AsyncTask<String, Void, List<GameCategoryInfo>> {
        @Override
        protected List<GameCategoryInfo> doInBackground(String... params) {
            return filterCategories(params);
        }

        @Override
        protected void onPostExecute(List<GameCategoryInfo> gameList) {
            showSearchResults(gameList);
        }

        /**
         * Keeps a category when every keyword character appears in its name in order, though not
         * necessarily next to each other. The check is case-sensitive, and repeated characters
         * need separate occurrences. For example, "abc" against "a1b2c" finds a at 0, b at 2 and c
         * at 4, so it is kept. "acb" finds a at 0 and c at 4, then searches for b from 5, gets -1
         * and is rejected. The result is empty when there is neither fetched nor cached data.
         */
        protected List<GameCategoryInfo> filterCategories(String... params) {
            List<GameCategoryInfo> result = new ArrayList<>();
            String searchKey = params[0];
            String categroyDataAll = allCategoryJson;
            //读取缓存信息
            if (StringUtils.isEmpty(categroyDataAll)) {
                // Falls back to the cache entry stored under GameCategoryFragment's simple name
                // followed by "0".
                categroyDataAll = CacheUtil.getCache(GameCategoryFragment.class.getSimpleName() + "0");
            }

            if (StringUtils.isNotEmpty(categroyDataAll)) {
                // 全量数据
                AllLiveCategoryModel allCategoryModel = JsonModel.parseObject(categroyDataAll, AllLiveCategoryModel.class);

                if (allCategoryModel != null) {
                    List<GameCategoryInfo> allGameItems = allCategoryModel.allGameItems;

                    if (allGameItems != null) {
                        for (int i = 0; i < allGameItems.size(); i++) {
                            String gameName = allGameItems.get(i).name;
                            // Categories without a name are skipped and can never match.
                            if (StringUtils.isEmpty(gameName)) {
                                continue;
                            }
                            // 关键字的字符需按顺序出现在名称中
                            int nextIdx = -1;
                            boolean add = true;
                            MATCH_KEYWORD:
                            for (int j = 0; j < searchKey.length(); j++) {
                                // Searching from one past the previous match keeps the order and
                                // stops two keyword characters from matching the same position.
                                nextIdx = gameName.indexOf(searchKey.charAt(j), nextIdx + 1);
                                if (nextIdx != -1) {
                                    continue;
                                }
                                add = false;
                                break MATCH_KEYWORD;
                            }
                            if (add) {
                                result.add(allGameItems.get(i));
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled search only hides the loading indicator and leaves the grid and
            // no-result view as startSearch set them.
            loadingView.setVisibility(View.GONE);
        }

        protected void showSearchResults(List<GameCategoryInfo> items) {
            loadingView.setVisibility(View.GONE);
            //游戏分类
            if (gameAdapter == null) {
                gameAdapter = new GameCategoryItemAdapter(items);
                gameList.setAdapter(gameAdapter);
                gameAdapter.setListener(gameClickListener);
            } else {
                gameAdapter.setItems(items);
            }
            //无结果时展示提示页面
            if (items.size() == 0) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                //展示结果
                gameList.setVisibility(View.VISIBLE);
                noResultView.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener backClickListener3 = new AbsDebounceOnClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Finishes without setting a result.
            finish();
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/SearchGameCategoryActivity", "onSingleClick", "196", v);
        }
    };


    private View.OnClickListener clearClickListener = new AbsDebounceOnClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The cleared text also goes through the text watcher, which hides the button as well.
            searchInput.setText("");
            clearButton.setVisibility(View.GONE);
            BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/SearchGameCategoryActivity", "onSingleClick", "203", v);
        }
    };

    private GameCategoryItemAdapter.GameCategoryClickListener gameClickListener = new GameCategoryItemAdapter.GameCategoryClickListener() {
        @Override
        public void onCategoryClick(GameCategoryInfo categoryItem) {
            // The intent is used only as the result data returned to the caller. Result code 100
            // carries the category name under "class" and its type under "gameType".
            Intent result = new Intent(SearchGameCategoryActivity.this, GameCategoryActivity.class);
            result.putExtra("class", categoryItem.getGameName());
            result.putExtra("gameType", categoryItem.getGameType());
            setResult(100, result);
            finish();
        }
    };

}

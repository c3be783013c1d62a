/*
 * Lets the user pick an area code from a list grouped by index letter, with recently picked
 * entries as a leading group. Codes are loaded and grouped on a background thread, then bindList
 * runs on the UI thread to set the adapter, the index bar and the listeners and to expand every
 * group. A choice is saved as the default and added to the recent list, then returned to the
 * caller as area_name and area_code with RESULT_OK.
 */
package com.netease.ccrecordlive.activity.login.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.thread.ThreadPool;
import com.netease.cc.utils.AppResHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCTCodeActivity extends BaseFragmentActivity {

    private ExpandableListView   listView;
    private QuickSelectIndexBar indexBar;

    /**
     * Built in buildGroups on the background thread and read by bindList only after that. Every
     * group is non-empty, which the get(0) calls rely on.
     */
    private List<List<CTCodeModel>> groups;//按索引字母分组的地区编码
    /**
     * Newest first, at most five entries, persisted through AppSettings.
     */
    private List<CTCodeModel>       recentList = new ArrayList<>();//留存最近选择的地区编码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ct_code);

        setTitleBar(AppResHelper.getString(R.string.select_area));

        this.listView = (ExpandableListView) findViewById(R.id.ct_code_listview);
        this.indexBar = (QuickSelectIndexBar) findViewById(R.id.quick_select_index_bar);

        loadCodes();
    }

    /**
     * If loading returns null or an empty list, no UI update is posted and the list stays empty.
     */
    private void loadCodes() {
        ThreadPool.executeSingle(new Runnable() {
            @Override
            public void run() {
                final List<CTCodeModel> codes  = CTCodeConfigHelper.loadCTCodeModels(AppContext.getInstance());
                if (codes != null && codes.size() > 0) {
                    buildGroups(codes);
                    // groups is fully built before this is posted, so bindList sees the finished
                    // grouping.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindList();
                        }
                    });
                }
            }
        });
    }


    private void bindList() {
        final CTCodeSelectAdapter adapter = new CTCodeSelectAdapter(this, groups);
        listView.setAdapter(adapter);
        // Letters are taken from each group's first entry in group order, so positions on the bar
        // line up with group indexes.
        indexBar.setIndexLetters(indexLetters(groups));
        indexBar.setOnLetterChangedListener(new QuickSelectIndexBar.LetterChangedListener() {
            @Override
            public void onLetterChanged(String title) {
                // The first group whose leading letter matches is selected. With recents present,
                // "+" jumps to group 0.
                if (groups != null) {
                    for (int i = 0; i < groups.size(); i++) {
                        if (TextUtils.equals(title, groups.get(i).get(0).indexLetter)) {
                            listView.setSelectedGroup(i);
                            return;
                        }
                    }
                }
            }
        });
        adapter.setSelectListener(new CTCodeSelectAdapter.OnCtCodeSelectListener() {
            @Override
            public void onCtCodeSelected(CTCodeModel model) {
                if (model != null) {
                    saveSelection(model);
                    saveRecent(model);
                    // area_name comes from cnm and area_code from num.
                    final Intent data = new Intent();
                    data.putExtra("area_name", model.cnm);
                    data.putExtra("area_code", model.num);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
        // Returning true consumes group clicks, so tapping a header cannot collapse the group.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        for (int i = 0; i < groups.size(); i++) { // 展开所有分组
            listView.expandGroup(i);
        }
    }

    /**
     * Moves the chosen entry to the front, first removing any entry with the same cnm, and keeps
     * at most five. For example, recents [X, Y, Z] become [Y, X, Z] when Y is chosen, and a new
     * entry added when five are held drops the oldest. The list is then written to AppSettings
     * under recentlyUsedList.
     */
    private void saveRecent(CTCodeModel model) {
        if (model != null) {
            if (recentList == null) {
                recentList = new ArrayList<CTCodeModel>();
            }
            for (int i = 0; i < recentList.size(); i++) {//遍历查找最新选择的地区编码
                CTCodeModel temp = recentList.get(i);
                if (TextUtils.equals(temp.cnm,model.cnm)){
                    recentList.remove(i);
                    break;
                }
            }
            recentList.add(0,model);//插入最新的地区编码
            if (recentList.size() > 5) {//只保存5个地区编码
                recentList = recentList.subList(0,5);
            }
            try {
                JSONObject ctCodeJson = new JSONObject();
                ctCodeJson.put("recentlyUsedList",CTCodeModel.CTCodeListToArray(recentList));
                AppSettings.setRecentlyUsedCtCode(ctCodeJson.toString());
            } catch (JSONException e) {
                Log.warn("SelectCTCodeActivity", "saveRecentlyUsedList error", e, true);
            }
        }
    }

    /**
     * On any parse or storage error, recentList is replaced with an empty list, so buildGroups
     * adds no recent group.
     */
    private void loadRecent() {
        try {
            JSONObject ctCodeJson = new JSONObject(AppSettings.getRecentlyUsedCtCode());
            recentList.clear();
            recentList.addAll(CTCodeModel.parseCTCodeArray(ctCodeJson.optJSONArray("recentlyUsedList")));

            //取本地最近选择的数组时，需要把这些model的indexLetter改为"+"号
            if (recentList != null && recentList.size() > 0) {
                for (CTCodeModel model : recentList) {
                    model.indexLetter = "+";
                }
            }

        } catch (Exception e) {
            recentList = new ArrayList<CTCodeModel>();
            Log.e("SelectCTCodeActivity", "getRecentlyUsedList error" + e, true);
        }
    }

    /**
     * Expects codes sorted so that equal indexLetter values are adjacent, because a new group
     * starts whenever the letter differs from the previous one. Letters A, A, B, A give groups [A,
     * A], [B], [A]. The recent group, when non-empty, is inserted first.
     */
    private void buildGroups(List<CTCodeModel> codes) {
        this.groups = new ArrayList<List<CTCodeModel>>();

        loadRecent();
        if (recentList != null && recentList.size() > 0) { // 有历史选择, 插第一节
            groups.add(recentList);
        }

        String lastIndexStr = "";
        List<CTCodeModel> currentGroup = new ArrayList<CTCodeModel>();
        for (int i = 0; i < codes.size(); i++) {
            final CTCodeModel code = codes.get(i);
            if (!TextUtils.equals(code.indexLetter, lastIndexStr)) { // 新的索引字母分组
                currentGroup = new ArrayList<CTCodeModel>();
                groups.add(currentGroup);
            }
            currentGroup.add(code);
            lastIndexStr = code.indexLetter;
        }

    }

    private void saveSelection(CTCodeModel model) {
        // Stores the entry's JSON string form from toString as the default area code.
        AppSettings.setDefaultCtCode(model.toString());
    }

    /**
     * Takes one letter per group from its first entry. For null groups the result is an empty
     * array.
     */
    private String[] indexLetters(List<List<CTCodeModel>> groups) {
        String[] indexLetters = new String[0];
        if (groups != null) {
            indexLetters = new String[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                indexLetters[i] = groups.get(i).get(0).indexLetter;
            }
        }
        return indexLetters;
    }
}

/*
 * Shows a three-column grid of game categories for the user to pick from. loadCategories asks the
 * loader, which calls back onLoaded to fill the grid and hide the loading view, or onLoadFailed to
 * toast a non-empty message. Picking an item puts its name and id into a result intent and
 * finishes the current activity. The back button finishes that activity directly.
 */
package com.netease.ccrecordlive.activity.choose.room.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.widget.loading.LoadingView;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.ParameterConfigActivity;
import com.netease.ccrecordlive.activity.choose.adapter.CategoryAdapter;
import com.netease.ccrecordlive.activity.choose.controller.GameClassLoader;
import com.netease.ccrecordlive.activity.choose.model.OnlineGameClassModel;
import com.netease.ccrecordlive.application.AppContext;

public class CategoryHolder implements View.OnClickListener, CategoryAdapter.CategoryClickListener, GameClassLoader.GameClassCallback {

    private GameClassLoader presenter;

    private RecyclerView contentList;

    private LoadingView host;

    /**
     * The holder registers itself as the loader's callback here, so loadCategories is meant to run
     * after construction. The 3 dp padding goes on the grid's left and right edges only.
     */
    public CategoryHolder(View parent, LoadingView host) {
        ImageView backButton = parent.findViewById(R.id.back);

        contentList = parent.findViewById(R.id.content_list);
        contentList.setLayoutManager(new GridLayoutManager(AppContext.getInstance(), 3));
        int padding = DisplayUtils.dpToPx(AppContext.getInstance(), 3.0F);
        contentList.setPadding(padding, 0, padding, 0);

        backButton.setOnClickListener(this);

        presenter = new GameClassLoader();
        presenter.setCallback(this);

        this.host = host;
    }

    @Override
    public void onLoaded(OnlineGameClassModel model) {
        // A new adapter replaces any earlier one each time data arrives. The loading view is
        // hidden only on success, so after a failure it stays as it was.
        CategoryAdapter adapter = new CategoryAdapter(model.getData().getList());
        adapter.setListener(this);
        contentList.setAdapter(adapter);
        host.hide();
    }

    @Override
    public void onLoadFailed(String msg) {
        if (!StringUtils.isEmpty(msg)) {
            Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void loadCategories() {
        presenter.load();
    }

    @Override
    public void onItemClick(OnlineGameClassModel.DataEntity.ListEntity item) {
        Intent intent = new Intent(AppContext.getInstance().currentActivity, ParameterConfigActivity.class);
        intent.putExtra("class", item.getGamename());
        intent.putExtra("gameType", item.getGameId());
        // The chosen name goes back to the caller under "class" and its id under "gameType", and
        // then the activity closes.
        AppContext.getInstance().currentActivity.setResult(0, intent);
        AppContext.getInstance().currentActivity.finish();
    }

    @Override
    public void onClick(View v) {

        if (R.id.back == v.getId()) {
            AppContext.getInstance().currentActivity.finish();
        }

        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/holder/parameterconfig/CategoryViewHolder", "onClick", "86", v);
    }
}

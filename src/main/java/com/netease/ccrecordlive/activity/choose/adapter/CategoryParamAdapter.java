/*
 * Shows selectable game categories and header rows in one list, where each entry's viewType
 * decides its role: type 0 opens the full category screen, and any other type picks that category.
 * Picking writes the choice to the shared ChooseSessionHolder session, records it as recent in
 * LiveSettingsStore, posts an ObjectIntHolder(8) event on the default EventBus and redraws every
 * row. Binding reads the same session field, so the highlight follows whatever the session holds
 * rather than any state kept in the adapter.
 */
package com.netease.ccrecordlive.activity.choose.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.GameCategoryActivity;
import com.netease.ccrecordlive.activity.choose.model.GameCategoryInfo;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.holder.ObjectIntHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CategoryParamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final List<GameCategoryInfo> items;

    public CategoryParamAdapter(List<GameCategoryInfo> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (context == null) {
            context = viewGroup.getContext();
        }

        // Both view types inflate the same layout; only the holder class differs, and header
        // holders look up no child views.
        View view = LayoutInflater.from(context).inflate(R.layout.item_param_category, viewGroup, false);

        if (viewType == 0) {
            return new ParamHeaderViewHolder(view);
        }

        return new ParamCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The entry is read for headers too, though only category rows use it.
        final GameCategoryInfo item = items.get(position);

        if (getItemViewType(position) == 0) {
            viewHolder.itemView.setOnClickListener(v -> openCategoryActivity(v));
        } else {
            viewHolder.itemView.setOnClickListener(v -> selectCategory(item, v));
            ParamCategoryViewHolder categoryViewHolder = (ParamCategoryViewHolder) viewHolder;
            categoryViewHolder.bind(item);
        }
    }

    private static void openCategoryActivity(View view) {
        // Uses the application's current activity both to build the intent and to start it, so one
        // must be set. The result comes back with request code 0 to that activity's
        // onActivityResult.
        Intent intent = new Intent(AppContext.getInstance().currentActivity, GameCategoryActivity.class);
        intent.putExtra("tabSelectedType", 0);
        AppContext.getInstance().currentActivity.startActivityForResult(intent, 0);
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/CategoryParamAdapter", "onClick", "60", view);
    }

    private void selectCategory(GameCategoryInfo info, View view) {
        ChooseSessionHolder.getInstance().selectedCategory = info;
        LiveSettingsStore.addRecentCategory(ChooseSessionHolder.getInstance().selectedCategory);
        EventBus.getDefault().post(new ObjectIntHolder(8));
        // A full refresh is needed because the previously selected row, wherever it is, must lose
        // its highlight while the new one gains it.
        notifyDataSetChanged();
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/CategoryParamAdapter", "onClick", "67", view);
    }

    @Override
    public int getItemViewType(int position) {
        // Row types come from the data, so the list decides which positions are headers.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ParamHeaderViewHolder extends RecyclerView.ViewHolder {
        ParamHeaderViewHolder(View view) {
            super(view);
        }
    }

    static class ParamCategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;
        LinearLayout containerView;

        public ParamCategoryViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_category_icon);
            nameView = (TextView) view.findViewById(R.id.tv_category_name);
            containerView = (LinearLayout) view.findViewById(R.id.container_category_item);
        }

        public void bind(GameCategoryInfo item) {
            BitmapLoader.displayWithResource(item.icon, iconView, R.drawable.icon_category_more);
            nameView.setText(item.getGameName());
            // Selection is matched with equals against the session value, so while nothing has
            // been picked (null) no row is highlighted.
            boolean selected = item.equals(ChooseSessionHolder.getInstance().selectedCategory);
            containerView.setSelected(selected);
            nameView.setSelected(selected);
        }
    }
}

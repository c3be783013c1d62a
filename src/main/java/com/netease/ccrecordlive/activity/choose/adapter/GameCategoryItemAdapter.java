/*
 * Shows game categories as a three-column grid of cover and name cells, and tapping one makes it
 * the session's selected category. The adapter keeps its own copy of the entries, which setItems
 * replaces wholesale. A tap stores the entry in ChooseSessionHolder, records it as recent in
 * LiveSettingsStore and posts an IntHolder(3) event on the default EventBus. Only then does it
 * tell the optional listener, so the listener sees the new selection already stored.
 */
package com.netease.ccrecordlive.activity.choose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.GameCategoryInfo;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.controller.choose.LiveSettingsStore;
import com.netease.ccrecordlive.holder.IntHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GameCategoryItemAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Owned by the adapter and never null; setItems copies into it, so later changes to the
     * caller's list are not seen until setItems runs again.
     */
    private List<GameCategoryInfo> items = new ArrayList<>();

    private GameCategoryClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createGameCategoryViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GameCategoryViewHolder) holder, position);
    }

    public GameCategoryItemAdapter(List<GameCategoryInfo> items) {
        setItems(items);
    }

    public void setItems(List<GameCategoryInfo> items) {
        // Clearing first makes setItems a replace rather than an append; a null argument leaves
        // the grid empty.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public GameCategoryViewHolder createGameCategoryViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.listitem_game_category, parent, false);

        return new GameCategoryViewHolder(view);
    }

    public void bindViewHolder(GameCategoryViewHolder viewHolder, int position) {
        final GameCategoryInfo item = items.get(position);
        viewHolder.nameView.setText(item.name);
        // The fallback image is whatever BitmapLoader.randomCoverResId returns at bind time.
        BitmapLoader.displayWithResource(item.cover, viewHolder.coverView, BitmapLoader.randomCoverResId());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseSessionHolder.getInstance().selectedCategory = item;
                // The recent list is given the value just stored in the session, which is this
                // item.
                LiveSettingsStore.addRecentCategory(ChooseSessionHolder.getInstance().selectedCategory);
                EventBus.getDefault().post(new IntHolder(3));
                if (listener != null) {
                    listener.onCategoryClick(item);
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/GameCategoryItemAdapter", "onClick", "65", v);
            }
        });
    }

    public void setListener(GameCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The list is created at construction and never reassigned, so the null branch does not
        // occur here.
        return items == null ? 0 : items.size();
    }

    public interface GameCategoryClickListener {

        void onCategoryClick(GameCategoryInfo item);
    }

    static class GameCategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView nameView;

        public GameCategoryViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.game_category_item_cover);
            nameView = (TextView) view.findViewById(R.id.game_item_name);
            applyItemSize(coverView);
        }

        /**
         * Same sizing as the category grid: for a 720 px screen with a 24 px margin, width is
         * round(672 / 3) = 224 and height is round(224 × 1.4017857) = 314.
         */
        static void applyItemSize(View convertView) {

            int margin = AppResHelper.getDimensionPixelSize(R.dimen.game_category_item_margin);

            int width = DeviceUtils.getScreenWidth(convertView.getContext());
            int itemWidth = Math.round((width - margin * 2) / 3.0F);
            // cover height follows a fixed aspect ratio
            int itemHeight = Math.round(itemWidth * 1.4017857F);

            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            convertView.setLayoutParams(lp);
        }
    }
}

/*
 * Displays game category entries as cover-and-name cells, each sized to a third of the screen
 * width, and reports taps to a registered listener. RecyclerView's create and bind callbacks
 * forward to public helper methods, which inflate the cell layout and fill it from the entry at
 * the bound position. The list passed in is kept by reference, so the caller owns it and must
 * notify the adapter after changing it.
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
import com.netease.ccrecordlive.activity.choose.model.OnlineGameClassModel;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Taken from the first parent seen in createCategoryViewHolder and reused for every later
     * inflation.
     */
    private Context context;
    private List<OnlineGameClassModel.DataEntity.ListEntity> items;

    /**
     * Null until setListener is called; taps are still logged without it.
     */
    private CategoryClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createCategoryViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CategoryViewHolder) holder, position);
    }

    public CategoryAdapter(List<OnlineGameClassModel.DataEntity.ListEntity> items) {
        this.items = items;
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);

        return new CategoryViewHolder(view);
    }

    public void bindViewHolder(CategoryViewHolder viewHolder, int position) {
        OnlineGameClassModel.DataEntity.ListEntity item = items.get(position);
        viewHolder.nameView.setText(item.getGamename());
        BitmapLoader.displayWithResource(item.getCover(), viewHolder.coverView, R.drawable.img_live_default_normal_cover);
        // The click listener captures this row's entry, so a recycled holder gets a fresh listener
        // on each bind that points at its new entry.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/choose/adapter/CategoryAdapter", "onClick", "49", v);
            }
        });

    }

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView nameView;

        public CategoryViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.game_category_item_cover);
            nameView = (TextView) view.findViewById(R.id.game_item_name);
            applyItemSize(coverView);
        }

        /**
         * Splits the screen width minus two margins into three columns and derives the height from
         * the width. For a 1080 px screen with a 30 px margin, width is round(1020 / 3) = 340 and
         * height is round(340 × 1.4017857) = 477. The view must already have layout params.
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

    public interface CategoryClickListener {
        void onItemClick(OnlineGameClassModel.DataEntity.ListEntity item);
    }
}

/*
 * Holds a list of UCenterSettingEntity rows for a RecyclerView and leaves the filling of each row
 * to subclasses. Each entity's vType is its view type, which SettingViewHolderFactory turns into a
 * holder. On bind, the base class sets the row click and then calls bindItem. Subclasses read and
 * change rows through getItem, getItems and findPositionByType.
 */
package com.netease.ccrecordlive.activity.ucenter.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.activity.ucenter.contract.ItemClickCallback;
import com.netease.ccrecordlive.activity.ucenter.holder.SettingViewHolderFactory;
import com.netease.ccrecordlive.activity.ucenter.model.UCenterSettingEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class SettingsBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null: setItems swaps in a new list and maps null input to an empty one.
     */
    private List<UCenterSettingEntity> items = new ArrayList<>();

    private ItemClickCallback itemClickListener;

    abstract void bindItem(RecyclerView.ViewHolder holder, int position);


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return SettingViewHolderFactory.createViewHolder(viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        UCenterSettingEntity entity = getItem(position);

        // Set on every bind, so a reused view reports the entity now in that position. The
        // listener is read at click time, so setting it after binding still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, entity);
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/adapter/SettingsBaseAdapter", "onClick", "38", v);
            }
        });

        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        UCenterSettingEntity entity = getItem(position);
        // Positions outside the list, and null entries, fall back to view type 1.
        return entity != null ? entity.vType : 1;
    }

    /**
     * Returns the index of the first item with the given vType, or -1 for an empty list or no
     * match; e.g. vTypes [6, 5, 13] give 2 for type 13.
     */
    public int findPositionByType(int type) {
        if (items == null || items.size() == 0) {
            return -1;
        }
        for (UCenterSettingEntity i : items) {
            if (type == i.vType) {
                return items.indexOf(i);
            }
        }

        return -1;
    }

    public UCenterSettingEntity getItem(int position) {
        return (items != null && position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    public void setItemClickListener(ItemClickCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(@Nullable List<UCenterSettingEntity> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            // Copies the list, so later edits to the caller's list don't reach the adapter; the
            // entity objects themselves are shared.
            this.items = new ArrayList<>(items);
        }

        notifyDataSetChanged();
    }

    public List<UCenterSettingEntity> getItems() {
        return items;
    }
}

/*
 * Base RecyclerView adapter that holds a list of items and creates holders from a layout-id array
 * through RecyclerViewHolder.create, passing the view type along; subclasses still supply
 * onBindViewHolder.
 */
package com.netease.cc.common.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.common.viewholder.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用RecyclerAdapter，有数据的时候使用
 */
public abstract class RecyclerListAdapter<M> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected List<M> items     = new ArrayList<>();
    private   int[]   layoutIds = null;

    public RecyclerListAdapter(List<M> items, int[] layoutIds) {
        this.items = items;
        this.layoutIds = layoutIds;
    }

    public List<M> getItems() {
        return items;
    }

    /**
     * Swaps the list reference and redraws everything, since no finer change events are sent.
     */
    public void setItems(List<M> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Override this to build custom holders; onCreateViewHolder always delegates here.
     */
    public RecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return RecyclerViewHolder.create(parent, layoutIds, viewType);
    }
}

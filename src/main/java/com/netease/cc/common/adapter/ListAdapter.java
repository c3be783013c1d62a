/*
 * Base ListView adapter that inflates or reuses rows through CommonViewHolder and leaves filling
 * them to the subclass's bindView. getView picks the layout by indexing layoutIds with
 * getItemViewType, so the array length, getViewTypeCount and the types returned must agree.
 */
package com.netease.cc.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.cc.common.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用ListAdapter，有数据的时候使用
 */
public abstract class ListAdapter<M> extends BaseAdapter {

    private List<M>   items     = new ArrayList<>();
    private int[]     layoutIds = null;

    /**
     * Stores the caller's list itself, so later changes to it show after notifyDataSetChanged; a
     * null list makes getCount throw.
     */
    public ListAdapter(List<M> items, int layoutId) {
        this.items = items;
        this.layoutIds = new int[]{layoutId};
    }

    public List<M> getItems() {
        return items;
    }

    public void setItems(List<M> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without an override, BaseAdapter reports type 0 for every row, so the single layout is
        // used.
        CommonViewHolder viewHolder = CommonViewHolder.get(parent.getContext(),
                convertView, parent,
                layoutIds[getItemViewType(position)]);
        bindView(viewHolder, parent, position);
        return viewHolder.getItemView();
    }

    @Override
    public int getViewTypeCount() {
        return layoutIds.length;
    }

    public abstract void bindView(CommonViewHolder viewHolder, ViewGroup parent, int position);
}

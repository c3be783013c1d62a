/*
 * A RecyclerView holder that inflates a layout chosen by view type and caches child views by id
 * for the holder's lifetime.
 */
package com.netease.cc.common.viewholder;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public int viewType;

    private SparseArray<View> views;

    public RecyclerViewHolder(View view) {
        super(view);
        views = new SparseArray<>();
    }

    public static RecyclerViewHolder create(ViewGroup parent, int[] layoutIds, int viewType) {
        // viewType is used as an index into layoutIds, so it must lie between 0 and
        // layoutIds.length - 1; for example, viewType 1 with two layouts inflates layoutIds[1].
        RecyclerViewHolder holder = new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutIds[viewType], parent, false));
        holder.viewType = viewType;
        return holder;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        return findViewCached(viewId);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewCached(int viewId) {
        // Uses the same cache as CommonViewHolder: the first lookup for each id walks the view
        // tree, and later ones read the SparseArray.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置文本
     */
    public RecyclerViewHolder setText(int viewId, String text) {
        TextView textView = findViewCached(viewId);
        textView.setText(text);
        return this;
    }
}

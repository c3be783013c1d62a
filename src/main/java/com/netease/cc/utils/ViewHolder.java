/*
 * Reuses inflated list item views by storing a holder in the root view's tag and caching child
 * views by id in a SparseArray. create inflates a new layout when no convertView is given, and
 * otherwise returns the holder from its tag. The setters look a child up once, cache it, and
 * return this so calls can be chained.
 */
package com.netease.cc.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private SparseArray<View> views = new SparseArray<>();
    public View rootView;

    public static ViewHolder create(Context context, View convertView, ViewGroup parent, int layoutId) {
        ViewHolder holder;

        //view is reused, so we use the tag
        if (convertView == null) {
            holder = new ViewHolder();
            holder.rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder.rootView.setTag(holder);
        } else {
            // Assumes convertView was built by create, because the tag is cast to ViewHolder and
            // layoutId is not checked against it.
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findView(int id) {
        return findViewCached(id);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewCached(int id) {
        View v = views.get(id);
        if (v == null) {
            v = rootView.findViewById(id);
            // A missing id is cached as null as well, so the lookup runs again on later calls.
            views.put(id, v);
        }
        return (T) v;
    }

    public ViewHolder setText(int viewId, String content) {
        TextView v = findViewCached(viewId);
        v.setText(content);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int imgResId) {
        ImageView v = findViewCached(viewId);
        v.setImageResource(imgResId);
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView v = findViewCached(viewId);
        v.setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean isVisible) {
        View v = findViewCached(viewId);
        // Hidden views use GONE, so they take no layout space.
        v.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }
}

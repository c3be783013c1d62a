/*
 * Supports adapter getView code. The first call for a row inflates the layout and stores a new
 * holder in the view's tag, and later calls with a recycled view take the holder back from the
 * tag. Child views are found by id once per holder and cached, and the setters return the holder
 * so calls can be chained.
 */
package com.netease.cc.common.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用的ViewHolder
 */
public class CommonViewHolder {

    public View itemView;
    private SparseArray<View> views;

	public CommonViewHolder(){
		views = new SparseArray<>();
	}

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        CommonViewHolder holder;
        // A non-null convertView must have been created by this method, or the tag cast fails or
        // yields null.
        if (convertView == null) {
            holder = new CommonViewHolder();
            // Passing parent with attachToRoot false applies its layout params without adding the
            // view to it.
            holder.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder.itemView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        return holder;
    }

    /**
     * 获取convertView
     *
     * @return convertView
     */
    public View getItemView() {
        return itemView;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        return findViewCached(viewId);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewCached(int viewId) {
        View view = views.get(viewId);
        // An id missing from the layout caches null, so it is searched again on every call and the
        // setters then fail on null.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
    /**
     * 设置文本
     */
    public CommonViewHolder setText(int viewId, String text) {
        TextView textView = findViewCached(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * 设置图片
     */
    public CommonViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = findViewCached(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView imageView = findViewCached(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

	/**
	 * 设置是否显示
	 */
	public CommonViewHolder setVisible(int viewId, boolean isShow) {
		View view = findViewCached(viewId);
		view.setVisibility(isShow ? View.VISIBLE : View.GONE);
		return this;
	}
}

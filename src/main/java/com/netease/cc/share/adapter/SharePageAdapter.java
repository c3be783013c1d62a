/*
 * PagerAdapter over a fixed list of ready-made page views. instantiateItem adds the view at the
 * given position to the container and returns that same view as its key. As a result,
 * isViewFromObject is a plain identity check and destroyItem can remove the key directly.
 */
package com.netease.cc.share.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class SharePageAdapter extends PagerAdapter {

    private List<View> pages;

    public SharePageAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null page list yields zero pages.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Works because the key object returned by instantiateItem is the page view itself.
        return arg0 == arg1;
    }

}

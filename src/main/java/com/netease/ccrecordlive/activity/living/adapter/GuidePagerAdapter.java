/*
 * Supplies a two-page guide to a ViewPager, each page showing an image, a title and a tip whose
 * resource ids are fixed in the constructor. Each page is inflated once per position and cached,
 * so later calls to instantiateItem reattach the same View, and destroyItem only detaches it from
 * the container.
 */
package com.netease.ccrecordlive.activity.living.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.model.GuideInfo;
import com.netease.ccrecordlive.application.AppContext;

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * Keyed by page position, and the number of entries here is the page count.
     */
    private SparseArray<GuideInfo> guideInfos = new SparseArray<>();
    /**
     * Inflated pages by position; entries are never removed, so each page is built at most once.
     */
    private SparseArray<View> guideViews = new SparseArray<>();

    public GuidePagerAdapter() {
        guideInfos.put(0, new GuideInfo(R.drawable.img_live_guide_1, R.string.tip_live_guide_title_1, R.string.tip_live_guide_tips_1));
        guideInfos.put(1, new GuideInfo(R.drawable.img_live_guide_2, R.string.tip_live_guide_title_2, R.string.tip_live_guide_tips_2));
    }

    @Override
    public int getCount() {
        return guideInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page View itself as the key object, so an identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = guideViews.get(position);
        if (view == null) {
            // Inflated without a parent because the container adds it below; a cached view must be
            // detached before it can be added again, which destroyItem does.
            view = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.layout_live_guide_item, null);
            GuideInfo info = guideInfos.get(position);
            ImageView imgView = (ImageView)view.findViewById(R.id.img_tips);
            imgView.setImageResource(info.guideImgRes);
            TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
            tvTitle.setText(info.guideTitleRes);
            TextView tvTips = (TextView)view.findViewById(R.id.tv_tips);
            tvTips.setText(info.guideTipsRes);
            guideViews.put(position, view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(guideViews.get(position));
    }
}

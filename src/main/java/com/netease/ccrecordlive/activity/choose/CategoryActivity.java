/*
 * Category screen: it attaches a loading overlay to the root layout, shows it, and then hands both
 * the root view and the overlay to CategoryHolder, which loads the categories.
 */
package com.netease.ccrecordlive.activity.choose;

import android.os.Bundle;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.widget.loading.LoadingOverlay;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.room.holder.CategoryHolder;

public class CategoryActivity extends BaseFragmentActivity {
    private CategoryHolder categoryHolder;
    private LoadingOverlay loadingOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        loadingOverlay = new LoadingOverlay();
        loadingOverlay.attach(findViewById(R.id.layout_root));
        // The overlay is shown before loading starts, so it covers the screen while the categories
        // are fetched.
        loadingOverlay.show();
        categoryHolder = new CategoryHolder(findViewById(R.id.layout_root), loadingOverlay);
        categoryHolder.loadCategories();
    }
}

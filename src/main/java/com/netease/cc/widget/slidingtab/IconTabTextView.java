/*
 * A tab title view that inflates the layout from getLayoutId() into itself and exposes the
 * TextView with id text_view through a public field.
 */
package com.netease.cc.widget.slidingtab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.ccrecordlive.R;

/**
 * 顶部导航栏文字
 * <p/>
 */
public class IconTabTextView extends FrameLayout {
    /**
     * Null if the inflated layout has no text_view.
     */
    public TextView textView;

    public IconTabTextView(Context context) {
        this(context, null);
    }

    public IconTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, getLayoutId(), this);
        initViews();
    }

    public int getLayoutId() {
        return R.layout.view_common_sliding_tab_strip;
    }

    private void initViews() {
        textView = (TextView) findViewById(R.id.text_view);
    }
}

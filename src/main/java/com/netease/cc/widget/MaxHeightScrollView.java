/*
 * ScrollView whose height is capped at measure time: it uses the attribute at index 0 of its
 * styleable when that is positive, and otherwise two thirds of the screen height.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.netease.cc.utils.DeviceUtils;
import com.netease.ccrecordlive.R;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight = 0;
    private Context context;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setContext(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView, 0, 0);
        try {
            //Read the maxHeight attribute.
            maxHeight = a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    private void setContext(Context context){
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            //Get the MAX height value.
            int currentHeight = DeviceUtils.getScreenHeight(context);
            // For example, a screen height of 1920 gives 1280.
            currentHeight = currentHeight * 2 / 3;
            currentHeight = maxHeight > 0 ? maxHeight : currentHeight;
            // AT_MOST replaces the parent's height spec, so the content can make the view shorter
            // but not taller than the cap.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentHeight, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            // If the screen height cannot be read, the parent's spec is used unchanged.
            e.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * A RelativeLayout holding a back button and a title, inflated into itself from
 * top_bar_back_and_txt when constructed from XML; the two setters reach only those child views.
 */
package com.netease.cc.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ccrecordlive.R;

public class TopBarBackAndTitle extends RelativeLayout {
    private ImageView backView;
    private TextView titleView;
    public TopBarBackAndTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Passing this as root attaches the layout and returns this view, so the lookups search
        // its children.
        View v = View.inflate(getContext(), R.layout.top_bar_back_and_txt,this);
        backView = v.findViewById(R.id.back);
        titleView = v.findViewById(R.id.title);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }
    public void setBackClick(OnClickListener listener){
        backView.setOnClickListener(listener);
    }
}

/*
 * RelativeLayout implementation of StateView that inflates an icon, a description and a button
 * from layout_state_base and hands them out through the getters. Its show, hide and reset calls do
 * nothing.
 */
package com.netease.ccrecordlive.activity.choose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ccrecordlive.R;

public class StateBaseView extends RelativeLayout implements StateView {
    protected ImageView iconView;
    protected TextView  descView;
    protected TextView  btView;

    public StateBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Passing this as root attaches the inflated children to this layout and returns it, so
        // the lookups below search this view's own tree.
        View view = View.inflate(getContext(), R.layout.layout_state_base, this);
        iconView = (ImageView) view.findViewById(R.id.icon);
        descView = (TextView) view.findViewById(R.id.desc);
        btView = (TextView) view.findViewById(R.id.bt);
    }

    @Override
    public ImageView getIcon() {
        return iconView;
    }

    @Override
    public TextView getDesc() {
        return descView;
    }

    @Override
    public TextView getBt() {
        return btView;
    }

    @Override
    public void showState() {

    }

    @Override
    public void hideState() {

    }

    @Override
    public void resetState() {

    }

}

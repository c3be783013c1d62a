/*
 * Abstract StateView that forwards every call to the StateView given to its constructor. A
 * subclass can therefore override only the calls whose behaviour it changes and keep the rest from
 * the wrapped view.
 */
package com.netease.ccrecordlive.activity.choose.widget;

import android.widget.ImageView;
import android.widget.TextView;

public abstract class StateViewWrapper implements StateView {
    private StateView delegate;

    public StateViewWrapper(StateView view) {
        delegate = view;
    }

    @Override
    public void showState() {
        delegate.showState();
    }

    @Override
    public void hideState() {
        delegate.hideState();
    }

    @Override
    public void resetState() {
        delegate.resetState();
    }

    @Override
    public ImageView getIcon() {
        return delegate.getIcon();
    }

    @Override
    public TextView getDesc() {
        return delegate.getDesc();
    }

    @Override
    public TextView getBt() {
        return delegate.getBt();
    }
}

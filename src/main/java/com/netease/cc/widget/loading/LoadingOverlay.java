/*
 * Lays a translucent, click-absorbing layer with a centred ProgressBar over a page's root view,
 * then shows or hides it. attach builds the layer hidden and adds it to the root. show and hide
 * both go through setVisible. setVisible does nothing until an attach has succeeded; after that it
 * posts each visibility change through MainThreadHandler.
 */
package com.netease.cc.widget.loading;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.cc.common.thread.MainThreadHandler;

/**
 * A spinner laid over a page while its data loads: attach() to the page's root, then show() and
 * hide(). Both may be called from any thread; the view work runs on the main thread.
 */
public class LoadingOverlay implements LoadingView {

    private ViewGroup root;
    private View overlay;

    public void attach(View rootView) {
        // A root that is not a ViewGroup is ignored, and any layer from an earlier attach stays in
        // use.
        if (!(rootView instanceof ViewGroup)) {
            return;
        }
        root = (ViewGroup) rootView;
        FrameLayout layer = new FrameLayout(root.getContext());
        layer.setBackgroundColor(Color.parseColor("#80FFFFFF"));
        // Because the layer is clickable, it takes taps while visible, so the page beneath does
        // not get them.
        layer.setClickable(true);
        ProgressBar bar = new ProgressBar(root.getContext());
        layer.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        layer.setVisibility(View.GONE);
        overlay = layer;
        // A FrameLayout root gets the layer on top at full size. Any other ViewGroup gets it as
        // its first child, full width and only as tall as its content. A second attach adds
        // another layer, and only the newest one is controlled.
        if (root instanceof FrameLayout) {
            root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            root.addView(overlay, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void show() {
        setVisible(true);
    }

    @Override
    public void hide() {
        setVisible(false);
    }

    public boolean isShowing() {
        // Reads the visibility directly, so it only reflects changes that setVisible's posted
        // runnables have already applied.
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    private void setVisible(final boolean visible) {
        if (overlay == null) {
            return;
        }
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}

package com.netease.cc.widget.loading;

/**
 * Something that shows a page as loading until its content arrives.
 */
public interface LoadingView {

    void show();

    void hide();
}

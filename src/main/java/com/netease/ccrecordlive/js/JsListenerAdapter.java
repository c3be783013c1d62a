/*
 * No-op body for every JsListener method, so a subclass overrides only the events it needs.
 */
package com.netease.ccrecordlive.js;

public class JsListenerAdapter implements JsListener {

    @Override
    public void onText(String text) {
    }

    @Override
    public void onSizeChanged(int w, int h) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onFocusChanged(boolean focus) {
    }

    @Override
    public void onCancel() {
    }

}

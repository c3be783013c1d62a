/*
 * Callback set for text, size, visibility, focus and cancel events; JsListenerAdapter gives empty
 * defaults for all of them.
 */
package com.netease.ccrecordlive.js;

public abstract interface JsListener {
    public void onText(String data);

    public void onSizeChanged(int w, int h);

    public void onVisibilityChanged(boolean visible);

    public void onFocusChanged(boolean focus);

    public void onCancel();
}

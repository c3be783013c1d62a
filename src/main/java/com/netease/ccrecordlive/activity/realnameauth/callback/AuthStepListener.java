package com.netease.ccrecordlive.activity.realnameauth.callback;

/**
 * Implemented by the host context and picked up in onAttach.
 */
public interface AuthStepListener {
    void goToPage(String url);
    void goToStep(int index);
}

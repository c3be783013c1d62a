package com.netease.ccrecordlive.activity.realnameauth.callback;

/**
 * Implemented by the host context and picked up in onAttach. Callers here only use goToStep(int).
 */
public interface AuthStepListener {
    void goToStep(String platform);
    void goToStep(int index);
}

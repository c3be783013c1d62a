/*
 * Contract for reporting whether a code entry is full or not.
 */
package com.netease.ccrecordlive.activity.cash.view;

public interface InputCompleteListener {
    void onInputComplete();
    void onInputIncomplete();
}

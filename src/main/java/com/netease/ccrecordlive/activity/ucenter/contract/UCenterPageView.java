/*
 * Contract for a user-center page host, letting a page reach its fragment, set the title and right
 * button, and show or hide loading.
 */
package com.netease.ccrecordlive.activity.ucenter.contract;

import android.view.View;

import androidx.fragment.app.Fragment;

public interface UCenterPageView {
    Fragment getFragment();
    void setTitle(String title);
    void setRightButton(String title, View.OnClickListener listener);
    void showLoading();
    void hideLoading();

}

/*
 * Actions the Zhima auth activity implements: store name and ID, start the check, change steps,
 * toggle loading.
 */
package com.netease.cc.zhimaauth;

import android.view.View;

public interface ZhimaAuthView {

    void updateAuthInfo(String authName, String identity);

    void startAuth();

    boolean isWebAuth();

    void startRealNameAuth();

    void showLoading();

    void hideLoading();


    void setStep(int step);

    void optimizeView(View view);


}

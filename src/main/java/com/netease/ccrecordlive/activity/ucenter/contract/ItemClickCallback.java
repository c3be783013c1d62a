/*
 * Callback that receives a clicked item's view and its bound data object.
 */
package com.netease.ccrecordlive.activity.ucenter.contract;

import android.view.View;

public interface ItemClickCallback {
    void onItemClick(View view, Object itemData);
}

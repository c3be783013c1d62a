/*
 * Ties a message ListView to its adapter so that the new-message tip and the adapter's
 * notifyEnabled flag follow the scroll position. bindScrollListener adds the data-change listener
 * and installs the scroll listener, while registerListener and unregisterListener handle the
 * listener alone.
 */
package com.netease.ccrecordlive.activity.living.helper;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cc.common.ui.UITools;
import com.netease.ccrecordlive.activity.living.adapter.LivingMessageAdapter;

/**
 * @brief 监听ListView滚动，滚动到底部时隐藏新消息提示条
 **/

public class ScrollListenerHelper {


    /**
     * Returns without registering anything when the adapter or list is null; here the listener is
     * added without removing it first, unlike registerListener.
     */
    public static void bindScrollListener(final LivingMessageAdapter adapter, final TextView messageTip, ListView messageList, LivingMessageAdapter.DataChangeListener listener) {
        if (null == adapter || messageList == null) {
            return;
        }
        //  注册数据源变更回调
        adapter.addListener(listener);
        /**
         * 未滚动到底部时开启提示，滚动到底部时隐藏新消息提示
         */
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView viewGroup, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView viewGroup, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts as away from the bottom only when the list does not fit on screen and the
                // last row is not visible; e.g. 20 items with 10 visible from index 5 gives 15 !=
                // 20, so notifyEnabled is true. Otherwise the tip is hidden and notifyEnabled is
                // set false.
                if ((visibleItemCount != totalItemCount) && (firstVisibleItem + visibleItemCount != totalItemCount)) {
                    adapter.notifyEnabled = true;
                } else {
                    UITools.setViewVisibility(messageTip, View.GONE);
                    adapter.notifyEnabled = false;
                }
            }
        });
    }

    /**
     * 注册数据源变更回调；已注册的监听不会重复加入
     */
    public static void registerListener(LivingMessageAdapter adapter, LivingMessageAdapter.DataChangeListener dataChangeListener) {
        adapter.removeListener(dataChangeListener);
        adapter.addListener(dataChangeListener);
    }

    /**
     * 解绑数据源变更回调
     */
    public static void unregisterListener(LivingMessageAdapter adapter, LivingMessageAdapter.DataChangeListener dataChangeListener) {
        // Safe to call when the listener was never added, as far as removeListener allows, and it
        // leaves the scroll listener in place.
        adapter.removeListener(dataChangeListener);
    }
}

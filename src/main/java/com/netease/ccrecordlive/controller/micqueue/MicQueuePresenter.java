/*
 * Keeps an OnPositionListener in step with the shared queue length. It pushes the current size
 * when constructed, then on the main thread sets it to zero on QUEUE_CLEARED and to micList.size()
 * on REFRESH_LIST. Every other event type is ignored.
 */
package com.netease.ccrecordlive.controller.micqueue;

import com.netease.cc.utils.EventBusHelper;
import com.netease.ccrecordlive.activity.living.widget.micqueue.OnPositionListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 根据麦序事件更新界面上的麦序数量
 */

public class MicQueuePresenter  {

    private OnPositionListener view;

    public MicQueuePresenter(OnPositionListener onPositionListener) {
        this.view = onPositionListener;
        // The size is reported before registering, so the view starts with the current count
        // instead of waiting for the next REFRESH_LIST.
        onPositionListener.onPosition(MicQueueManager.getInstance().micList.size());
        EventBusHelper.register(this);
    }

    public void unregister() {
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MicQueueEvent event) {

        switch (event.type){
            case MicQueueEvent.QUEUE_CLEARED:
                view.onPosition(0);
                break;

            case MicQueueEvent.REFRESH_LIST:
                view.onPosition(MicQueueManager.getInstance().micList.size());
                break;
        }
    }


}

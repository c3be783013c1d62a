/*
 * Popup that inflates a confirmation layout, sends any tap on that layout to an optional
 * OnConfirmListener, and then logs the click. The listener can be set at any time after
 * construction. Taps that come before it is set are only logged. The window wraps its content,
 * takes focus and closes on outside touches.
 */
package com.netease.ccrecordlive.activity.living.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class StopLiveConfirmPopWin extends PopupWindow {
    
    private OnConfirmListener listener;
    
    public StopLiveConfirmPopWin(Context context) {
        listener = null;
        initView(context);
    }
    
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View menuView = inflater.inflate(R.layout.pop_living_room_stop_live_confirm, null);
        
        setContentView(menuView);
        // The listener sits on the root view, so a tap anywhere on the content counts as a
        // confirm, not only a tap on one button.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/widget/StopLiveConfirmPopWin", "onClick", "33",
                        v);
            }
        });
        
        // A background is set so that outside touches and the back key can dismiss the window.
        setBackgroundDrawable(new BitmapDrawable());
        
        this.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }
    
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
    
    public interface OnConfirmListener {
        public void onConfirm();
    }
    
}

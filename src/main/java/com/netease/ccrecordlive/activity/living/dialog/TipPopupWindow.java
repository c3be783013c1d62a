/*
 * A popup that shows a tip, sized to its text, focusable, and closed by a touch outside it. The
 * two setTip overloads take styled or plain text and work any time after construction, because
 * initView runs in the constructor.
 */
package com.netease.ccrecordlive.activity.living.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.ccrecordlive.R;

/**
 * @desc: 提示框
 */
public class TipPopupWindow extends PopupWindow {

    private Context context;

    private TextView tipText;

    public TipPopupWindow(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_tip_layout, null);
        setContentView(view);
        tipText = view.findViewById(R.id.tv_tip);
        // A background together with outside-touchable lets a touch outside the popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setTip(Spanned tip) {
        tipText.setText(tip);
    }

    public void setTip(String tip) {
        tipText.setText(tip);
    }
}

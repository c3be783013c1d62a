/*
 * TextView that reports each setSelected call to an OnSelectedChangeListener after the superclass
 * has applied the state.
 */
package com.netease.ccrecordlive.activity.choose.widget.channelchoose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCustomQ extends TextView {

    private OnSelectedChangeListener selectedListener;

    public void setSelectedListener(OnSelectedChangeListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public TextViewCustomQ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // There is no comparison with the old state, so repeating the same value still notifies
        // the listener.
        if (selectedListener != null) {
            selectedListener.onSelectedChanged(selected);
        }
    }

	public interface OnSelectedChangeListener {
		void onSelectedChanged(boolean isSelected);
	}
}

/*
 * Shows or hides an error-tip bar and sets its text.
 */
package com.netease.ccrecordlive.activity.choose.room.holder;

import android.view.View;
import android.widget.TextView;

import com.netease.ccrecordlive.R;

public class ErrTipsHolder {

    private View errTips;

    private TextView tipsText;

    public ErrTipsHolder(View parent) {
        errTips = parent.findViewById(R.id.err_tips);
        tipsText = parent.findViewById(R.id.tv_tips_parameter_config);
    }

    public void hide() {
        errTips.setVisibility(View.GONE);
    }

    /**
     * The text is set even when hiding, so the view keeps the last tips. A null tips value is
     * passed straight to setText.
     */
    public void updateTips(boolean show, String tips) {
        if (show) {
            errTips.setVisibility(View.VISIBLE);
        } else {
            errTips.setVisibility(View.GONE);
        }
        tipsText.setText(tips);
    }
}

/*
 * Shows a one-time microphone guide and hides it when its layout, text or button is tapped.
 */
package com.netease.ccrecordlive.activity.living.holder;

import android.view.View;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.config.UserSettings;

public class MicGuideHolder implements View.OnClickListener {

    private View micTipsLayout;

    public MicGuideHolder(View view) {
        micTipsLayout = view.findViewById(R.id.layout_mic_tips);
        micTipsLayout.setOnClickListener(this);
        view.findViewById(R.id.tips_mic_guide_txt).setOnClickListener(this);
        view.findViewById(R.id.tips_mic_guide_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three registered views hide the tips. The click is logged whichever view it came
        // from.
        switch (v.getId()) {
            case R.id.layout_mic_tips:
            case R.id.tips_mic_guide_bt:
            case R.id.tips_mic_guide_txt:
                hideMicTips();
                break;
        }
        BehaviorLog.logClick("com/netease/ccrecordlive/activity/living/holder/MicGuideHolder", "onClick", "25", v);
    }

    public void showMicTips() {

        // the guide is only shown before a fixed cutoff time (seconds)
        if (System.currentTimeMillis() / 1000 > 1.5174144E09) {
            return;
        }
        // Example: with the flag set, the first call shows the tips and clears the flag, so a
        // later call hides them.
        if (UserSettings.isGuideMicMerge()) {
            micTipsLayout.setVisibility(View.VISIBLE);
        } else {
            micTipsLayout.setVisibility(View.GONE);
        }
        UserSettings.setGuideMicMerge(false);
    }

    public void hideMicTips() {
        micTipsLayout.setVisibility(View.GONE);
    }

}

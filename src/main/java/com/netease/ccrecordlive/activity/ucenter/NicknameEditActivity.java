/*
 * Nickname editing screen in the settings frame, with a save button on the right. A save click is
 * posted as a UCenterEvent on the default EventBus. NICKNAME_SAVE_BTN_STATE_CHANGED events on the
 * same bus set the button's enabled state, and the activity is subscribed to the bus from onCreate
 * to onDestroy.
 */
package com.netease.ccrecordlive.activity.ucenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.netease.cc.utils.AppResHelper;
import com.netease.cc.utils.EventBusHelper;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.ucenter.event.UCenterEvent;
import com.netease.ccrecordlive.activity.ucenter.event.UCenterEventType;
import com.netease.ccrecordlive.activity.ucenter.fragment.NicknameEditFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NicknameEditActivity extends SettingsBaseActivity {
    @Override
    protected String getTitleText() {
        return AppResHelper.getString(R.string.text_ucenter_edit_nickname);
    }

    @Override
    protected Fragment getContentFragment() {
        return NicknameEditFragment.newInstance();
    }

    @Override
    protected int getRightButtonLayout() {
        return R.layout.layout_btn_ucenter_save;
    }

    @Override
    protected void onRightButtonClick() {
        // The activity does not save anything itself; it only announces the click for subscribers
        // to act on.
        EventBus.getDefault().post(new UCenterEvent(UCenterEventType.NICKNAME_CLICK_ON_SAVE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Registration comes after super.onCreate, by which point the base class has inflated the
        // save button that state events update.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        EventBusHelper.unregister(this);
    }

    @Override
    void setRightButtonEnabled(boolean enabled) {
        super.setRightButtonEnabled(enabled);
        View v = findViewById(R.id.btn_save);
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UCenterEvent event) {
        switch (event.type) {
            case NICKNAME_SAVE_BTN_STATE_CHANGED:
                // Events whose data is missing or not a Boolean are ignored.
                if (event.data != null && event.data instanceof Boolean) {
                    setRightButtonEnabled((Boolean) event.data);
                }
                break;
            default:
                break;
        }
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }

        context.startActivity(new Intent(context, NicknameEditActivity.class));
    }
}

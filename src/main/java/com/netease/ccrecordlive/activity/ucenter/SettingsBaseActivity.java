/*
 * Shared frame for settings screens with a title, optional left and right buttons and one content
 * fragment, each supplied by an overridable hook. onCreate sets the layout, then builds the title,
 * the buttons and the fragment in that order. Subclasses therefore override only the hooks and
 * click handlers. The back key and the default left button both return RESULT_CANCELED.
 */
package com.netease.ccrecordlive.activity.ucenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.cc.base.activity.BaseFragmentActivity;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.InputMethodLeakFixer;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

@SuppressLint("Registered")
public class SettingsBaseActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_settings_base);

        initTitle();
        initLeftButton();
        initRightButton();
        initFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputMethodLeakFixer.fixInputMethodManagerLeak(this);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initTitle() {
        String title = getTitleText();
        // A null title leaves the layout's text unchanged, while the default empty string sets
        // empty text.
        if (title != null) {
            ((TextView) findViewById(R.id.title)).setText(title);
        }
    }

    private void initLeftButton() {
        ViewGroup buttonLayout = (ViewGroup) findViewById(R.id.left_button);
        int layoutId = getLeftButtonLayout();
        // Layout id 0 means no button: the container stays empty and gets no click listener.
        if (layoutId == 0) {
            return;
        }

        // The view is inflated with no parent and then added to fill the container. The click
        // listener sits on the container, not on the inflated view.
        View v = LayoutInflater.from(AppContext.getInstance()).inflate(getLeftButtonLayout(), null);
        buttonLayout.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClick();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/SettingsBaseActivity", "onClick", "64", v);
            }
        });
    }

    private void initRightButton() {
        ViewGroup buttonLayout = (ViewGroup) findViewById(R.id.right_button);
        int layoutId = getRightButtonLayout();
        if (layoutId == 0) {
            return;
        }

        // Unlike the left button, this view is added with default layout params.
        View v = LayoutInflater.from(AppContext.getInstance()).inflate(getRightButtonLayout(), null);
        buttonLayout.addView(v);

        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButtonClick();
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/ucenter/SettingsBaseActivity", "onClick", "79", v);
            }
        });
    }

    private void initFragment() {
        // Each call to getContentFragment runs the subclass hook again; the fragment added below
        // comes from a second call, not this one.
        if (getContentFragment() == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // If main_container already holds a fragment, as after the activity is recreated, that
        // fragment is kept and no second copy is added.
        if (fm == null || fm.findFragmentById(R.id.main_container) != null) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main_container, getContentFragment());
        // commitAllowingStateLoss lets the add go through even after state has been saved, though
        // the add can then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Package-private so subclasses in this package can toggle the right container;
     * NicknameEditActivity also updates its inner save view.
     */
    void setRightButtonEnabled(boolean enabled) {
        View rightBtn = findViewById(R.id.right_button);
        if (rightBtn != null) {
            rightBtn.setEnabled(enabled);
        }
    }

    /*-------------------------------------------------------------*/
    // 方法可根据UI需要重写
    /*-------------------------------------------------------------*/

    /**
     * 标题内容，方法用于子类重写
     */
    protected String getTitleText() {
        return "";
    }

    /**
     * 包含的Fragment，方法用于子类重写
     */
    protected Fragment getContentFragment() {
        return null;
    }

    /**
     * 左上角按钮的layout id，如果按钮布局内容不一样，方法用于子类重写，layout id为0表示不显示
     */
    protected int getLeftButtonLayout() {
        return R.layout.layout_btn_back;
    }

    /**
     * 右上角按钮的layout id，如果按钮布局内容不一样，方法用于子类重写，layout id为0表示不显示
     */
    protected int getRightButtonLayout() {
        return 0;
    }

    /*-------------------------------------------------------------*/
    // 按钮点击事件，可由子类重写
    /*-------------------------------------------------------------*/

    /**
     * 左上角按钮点击事件
     */
    protected void onLeftButtonClick() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * 右上角按钮点击事件
     */
    protected void onRightButtonClick() {

    }
}

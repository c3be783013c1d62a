/*
 * A RelativeLayout that subscribes to the event bus while it is attached to a window. When an
 * ObjectIntHolder event arrives with number 3, it opens a JS web dialog named by the event's
 * JsNamedCode, using the FragmentManager passed to setFragmentManager. Detaching unregisters it
 * and destroys the web helper if one is held. The size listener halves incoming width and height
 * before converting them from dp to pixels.
 */
package com.netease.ccrecordlive.activity.living.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.netease.cc.common.dialog.JsWebDialogFragment;
import com.netease.cc.utils.DisplayUtils;
import com.netease.cc.utils.EventBusHelper;
import com.netease.cc.utils.SchemeUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.holder.ObjectIntHolder;
import com.netease.ccrecordlive.js.JsListener;
import com.netease.ccrecordlive.js.JsListenerAdapter;
import com.netease.ccrecordlive.js.WebHelper;
import com.netease.ccrecordlive.js.model.JsNamedCode;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdPlugRelativeLayout extends RelativeLayout {
    private WebHelper webHelper;
    private FragmentManager fragmentManager;

    public AdPlugRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdPlugRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering in releaseWebHelper keeps the subscription tied to
        // the attached lifetime, so a detached layout gets no dialog events.
        EventBusHelper.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseWebHelper();
    }

    private void releaseWebHelper() {
        Log.i("WebViewHelper", "release... helper destroy");
        EventBusHelper.unregister(this);
        if (webHelper != null) {
            webHelper.destroy();
            webHelper = null;
        }
    }


    /**
     * ThreadMode.MAIN delivers the event on the main thread, which the fragment transaction needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ObjectIntHolder holder) {
        // 3: show a JS web dialog
        if (holder.number == 3) {
            // Without a FragmentManager the event is ignored. setFragmentManager must therefore
            // run before the dialog can appear.
            if (fragmentManager == null) {
                return;
            }
            // When number is 3, the tag must be a JsNamedCode. Any other type throws
            // ClassCastException here.
            JsNamedCode jsNameCode = (JsNamedCode) holder.tag;
            JsWebDialogFragment jsDialogFragment = JsWebDialogFragment.newInstance(jsNameCode.name);
            SchemeUtils.showDialogIfAbsent(fragmentManager, jsDialogFragment);
        }
    }

    private JsListener jsListener = new JsListenerAdapter() {
        @Override
        public void onSizeChanged(int width, int height) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Values are halved before dp conversion. For example, 300 by 200 becomes 150dp by
            // 100dp, and odd values round down, so 301 also gives 150.
            layoutParams.width = DisplayUtils.dpToPx(AppContext.getInstance(), width / 2);
            layoutParams.height = DisplayUtils.dpToPx(AppContext.getInstance(), height / 2);
            setLayoutParams(layoutParams);
        }
    };
}

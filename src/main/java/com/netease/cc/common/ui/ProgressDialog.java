/*
 * A full-screen dialog in the dialog_tran style that shows a circular progress bar and an optional
 * message. The content is inflated once, in the constructor. Each show starts the bar, after which
 * the OnShowListener slides the content layout in using effectType; dismiss stops the bar. The
 * setters return this, so they can be chained before show.
 */
package com.netease.cc.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.anim.BaseSlideAnimator;
import com.netease.cc.common.anim.EffectsType;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.widget.CircleProgressBar;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.ccrecordlive.R;

public class ProgressDialog extends Dialog implements DialogInterface {

    private TextView messageView;

    private CircleProgressBar progressBar;

    private RelativeLayout layout;

    private EffectsType effectType = EffectsType.SlideBottom;

    public ProgressDialog(Context context) {
        super(context, R.style.dialog_tran);
        initView(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            final WindowManager.LayoutParams params = window.getAttributes();
            // -1 is MATCH_PARENT, so the window fills the screen in both directions before
            // DialogUtils configures it.
            params.height = -1;
            params.width = -1;
            window.setAttributes(params);
            DialogUtils.configureWindow(this, false);
        }
    }

    private void initView(Context context) {
        // Inflated with the application context rather than the given one, and set as the content
        // before any show.
        View view = View.inflate(context.getApplicationContext(), R.layout.layout_effect_progress_dialog, null);
        layout = view.findViewById(R.id.layout_dialog);
        progressBar = view.findViewById(R.id.pb_dialog);
        messageView = view.findViewById(R.id.text_dialog_message);
        setContentView(view);
        // The slide animation starts once the window is actually shown, not when show is called.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                playEffect(effectType);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // A failure to start the bar is logged as a warning, and the dialog stays shown.
        try {
            progressBar.start();
        } catch (Throwable e) {
            Log.warn("NiftyProgressDialogBuilder", e, true);
        }
    }

    public ProgressDialog setMessage(CharSequence message) {
        // A null message hides the text view as GONE, so it takes no space; any other text makes
        // it visible again.
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        return this;
    }

    public ProgressDialog enableCancelOnTouchOutside(boolean enable) {
        setCanceledOnTouchOutside(enable);
        return this;
    }

    public ProgressDialog enableCancel(boolean enable) {
        setCancelable(enable);
        return this;
    }

    /**
     * Animates the content layout with the effect's animator over 250 ms.
     */
    private void playEffect(EffectsType effectsType) {
        BaseSlideAnimator animator = effectsType.getAnimator();
        int mDuration = 250;
        animator.setDuration(Math.abs(mDuration));
        animator.animate(layout);
    }

    @Override
    public void dismiss() {
        // The bar is stopped after the window has been dismissed.
        super.dismiss();
        progressBar.stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}

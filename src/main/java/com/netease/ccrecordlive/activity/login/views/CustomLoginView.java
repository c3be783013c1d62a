/*
 * Login button view that inflates a centred layout holding a text label and a hidden loading
 * image, and sizes the label from the android:textSize attribute read as sp. The loading image's
 * drawable is kept as an AnimationDrawable and stopped on detach if it is running.
 */
package com.netease.ccrecordlive.activity.login.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ccrecordlive.R;

public class CustomLoginView extends LinearLayout {

    private TextView centerText;
    private ImageView loadingView;

    private AnimationDrawable loadingAnimation;

    /**
     * Fallback used when the textSize attribute is missing or not given in sp.
     */
    private int textSizeSp = 20;

    private int loginTextRes = R.string.login;
    private int loadingTextRes = R.string.login_loading_with_symbol;

    public CustomLoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Get the text size sp in attributes
        try {
            // Raw attribute string; a missing attribute or null attrs throws here, and the catch
            // falls back to 20.
            String textSize = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
            if (!textSize.endsWith("sp")) {
                throw new IllegalArgumentException("TextSize must be sp");
            }
            // Cuts at the last dot, else at the s: 18.0sp and 18sp both give 18, while a dimen
            // reference fails the sp check and gives 20.
            textSizeSp = Integer.valueOf(textSize.substring(0, textSize.lastIndexOf('.') == -1 ? textSize
                    .lastIndexOf('s') : textSize.lastIndexOf('.')));
        } catch (Exception e) {
            textSizeSp = 20;
        }
        initViews();
    }

    private void initViews() {
        setClickable(true);
        setOrientation(VERTICAL);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_login, this, false);
        // Inflating with attachToRoot false keeps the layout's own params; default params are made
        // when there are none so that gravity can be set.
        LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = generateDefaultLayoutParams();
        }
        layoutParams.gravity = Gravity.CENTER;
        addView(contentView, layoutParams);
        loadingView = findViewById(R.id.loading_view);
        centerText = findViewById(R.id.center_text);

        // The cast expects the loading image in the layout to hold an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        centerText.setText(loginTextRes);
        loadingView.setVisibility(View.GONE);
        centerText.setTextSize(textSizeSp);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running animation when the view leaves the window.
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        super.onDetachedFromWindow();
    }

}

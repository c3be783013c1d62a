/*
 * Wraps a GradientTextView and a red-point view, both inflated from a layout into this
 * FrameLayout. It exposes the text's gradient, color, bold, size and background settings as
 * forwarding setters. The constructor inflates getLayoutId() into itself and then looks up both
 * children by id. Every setter therefore depends on the layout holding a GradientTextView with id
 * gradient_text_view; if it does not, each setter returns without effect.
 */
package com.netease.cc.widget.slidingtab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.ccrecordlive.R;

/**
 * 具有渐变效果文字，选中不选中颜色设置，字体设置，大小设置，背景设置
 */
public class GradientRedPointTextView extends FrameLayout {
    /**
     * Null when the inflated layout has no gradient_text_view; every setter below checks for that.
     */
    protected GradientTextView gradientTextView;
    private View redPointView;

    public GradientRedPointTextView(Context context) {
        this(context, null);
    }

    public GradientRedPointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutId is public and can be overridden; an override runs during this constructor,
        // before any subclass field initializers, so it must not depend on subclass fields.
        inflate(context, getLayoutId(), this);
        initViews();
    }

    public int getLayoutId() {
        return R.layout.view_gradient_red_point_textview;
    }

    /**
     * 设置文字
     * </p>
     *
     * @param text 文字信息
     */
    public void setText(String text) {
        if (gradientTextView == null) {
            return;
        }
        gradientTextView.setText(text);
    }

    public void setTypeface(Typeface tf, int style) {
        if (gradientTextView == null) {
            return;
        }
        gradientTextView.setTypeface(tf, style);
    }

    /**
     * 设置偏移量
     * </p>
     *
     * @param offset 偏移量
     */
    public void setOffset(float offset) {
        if (gradientTextView == null) {
            return;
        }
        // The offset is passed through unchanged; GradientTextView uses it as the fraction of the
        // text width that gets the chosen style.
        gradientTextView.setOffset(offset);
    }

    public void setTextSize(float size) {
        if (gradientTextView == null) {
            return;
        }
        gradientTextView.setTextSize(size);
    }

    /**
     * 设置渐变方向
     * <p/>
     *
     * @param direction GradientTextView.DIRECTION_LEFT | GradientTextView.DIRECTION_RIGHT
     */
    public void setDirection(int direction) {
        if (gradientTextView == null) {
            return;
        }
        // Takes effect on the gradient view's next draw, since GradientTextView does not redraw
        // when only the direction changes.
        gradientTextView.setDirection(direction);
    }

    /**
     * 设置渐变后的颜色
     *
     * @param color 颜色
     */
    public void setTextChooseColor(int color) {
        if (gradientTextView == null) {
            return;
        }
        gradientTextView.setTextChooseColor(color);
    }

    public void setTextNormalColor(int color) {
        if (gradientTextView == null) {
            return;
        }
        gradientTextView.setTextNormalColor(color);
    }

    public void setTextNormalBold(boolean normalBold) {
        if (gradientTextView == null) {
            return;
        }
        gradientTextView.setTextNormalBold(normalBold);
    }

    public void setTextChooseBold(boolean chooseBold) {
        if (gradientTextView == null) {
            return;
        }
        gradientTextView.setTextChooseBold(chooseBold);
    }

    /**
     * 设置控件背景
     *
     * @param resId 颜色资源
     */
    public void setGradientTextViewBackgroudResource(int resId) {
        // Same effect as setTvBg.
        if (gradientTextView != null) {
            gradientTextView.setBackgroundResource(resId);
        }
    }

    private void initViews() {
        // A ClassCastException is thrown here if the layout puts a view of another type under this
        // id.
        gradientTextView = (GradientTextView) findViewById(R.id.gradient_text_view);
        redPointView = findViewById(R.id.img_red_point);
    }

    public void setTvBg(int resId) {
        if (gradientTextView != null) {
            gradientTextView.setBackgroundResource(resId);
        }
    }
}

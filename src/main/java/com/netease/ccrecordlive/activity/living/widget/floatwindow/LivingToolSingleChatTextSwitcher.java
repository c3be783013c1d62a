/*
 * TextSwitcher that rolls each new chat line into view with in and out animations, using two
 * single-line, white, 12sp marquee text views as children. setText writes the text into the hidden
 * child and flips to it. For UrlImageSpanned text it also starts one bitmap load per image and
 * patches each span in when that bitmap arrives. The in-animation's start and end toggle the
 * animating flag, and its end also notifies the marquee listener, so callers can poll isAnimating
 * or wait for the callback before they send the next line.
 */
package com.netease.ccrecordlive.activity.living.widget.floatwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.netease.cc.utils.SimpleAnimationListener;
import com.netease.cc.utils.bitmap.BitmapLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.adapter.LivingMessageAdapter;
import com.netease.ccrecordlive.activity.living.model.chat.UrlImage;
import com.netease.ccrecordlive.activity.living.model.chat.span.UrlImageSpanned;
import com.netease.ccrecordlive.activity.living.model.chat.span.VerticalImageSpan;
import com.netease.ccrecordlive.application.AppContext;

public class LivingToolSingleChatTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /**
     * True from the in-animation's start until its end; read through isAnimating.
     */
    private boolean animating = false;
    /**
     * Told each time an in-animation ends; cleared when the view detaches.
     */
    private LivingToolSingleChatTextView.MarqueeCompleteListener marqueeListener;
    /**
     * Set once from the first global layout pass and zero before that.
     */
    private int measuredWidth = 0;
    /**
     * Last text passed to setText. Late image loads compare their text to it by identity, so they
     * refresh the visible child only while their text is still current.
     */
    private CharSequence latestText;

    public LivingToolSingleChatTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 释放监听器引用
        marqueeListener = null;
    }

    private void initAnimations() {
        Animation inAnimation = AnimationUtils.loadAnimation(AppContext.getInstance(), R.anim.anim_rolling_text_in);
        Animation outAnimation = AnimationUtils.loadAnimation(AppContext.getInstance(), R.anim.anim_rolling_text_out);

        // 布局完成后记录自身宽度
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // The listener removes itself after its first call, so later relayouts do not
                // update this width.
                measuredWidth = LivingToolSingleChatTextSwitcher.this.getMeasuredWidth();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Only the in-animation drives the flag and the listener, because its end marks the moment
        // the new line has fully rolled in.
        inAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                onMarqueeFinished();
            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                animating = true;
            }
        });

        // setFactory calls makeView right away to build the two children that setText alternates
        // between, so it must run before any text is set.
        setFactory(this);
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }

    @Override
    public View makeView() {
        // Wrap-content, left-aligned and vertically centred, so a short line is not stretched
        // across the switcher.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new LivingToolSingleChatTextView(AppContext.getInstance());
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.WHITE);
        // maxLines and singleLine keep a long message on one line, so it overflows sideways for
        // the marquee instead of wrapping.
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private void onMarqueeFinished() {
        animating = false;
        if (marqueeListener != null) {
            marqueeListener.onMarqueeComplete();
        }
    }

    @Override
    public void setText(final CharSequence text) {
        // The text is shown at once. As each bitmap arrives, its image span is added to the same
        // text object and the current view is refreshed while that text is still the latest. An image whose drawable comes back null
        // leaves its range as plain text.
        latestText = text;
        if (text != null && text instanceof UrlImageSpanned) {
            // Each image gets its own load. Loads can finish in any order, and each one adds only
            // its own span between image.start and image.end.
            for (final UrlImage image : ((UrlImageSpanned) text).images) {
                BitmapLoader.loadImage(image.url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        Drawable imageDrawable = LivingMessageAdapter.createImageDrawable(image, loadedImage);
                        if (imageDrawable != null) {
                            VerticalImageSpan imageSpan = new VerticalImageSpan(imageDrawable);
                            ((UrlImageSpanned) text).setSpan(imageSpan, image.start, image.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (text == latestText) {
                                ((TextView) getCurrentView()).setText(text, TextView.BufferType.SPANNABLE);
                            }
                        }
                    }
                });
            }
        }
        ((TextView) getNextView()).setText(text, TextView.BufferType.SPANNABLE);
        // showNext flips to the child just filled and plays both animations, which sets animating
        // through the in-animation's start.
        showNext();
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setOnMarqueeCompleteListener(LivingToolSingleChatTextView.MarqueeCompleteListener listener) {
        marqueeListener = listener;
    }
}

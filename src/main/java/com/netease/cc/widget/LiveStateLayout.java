/*
 * Switches a screen between loading, empty, error and content by laying a full-size overlay over a
 * given content view. The overlay is a vertical LinearLayout holding the three inflated state
 * views; ensureAttached builds it lazily and adds it to the content view's parent. Each public
 * show method records the new state and calls updateState. That method hides everything through
 * showStateLayout and reveals one state view, or for content hides the overlay, fading it out when
 * the loading view was visible. Styling and message setters only store values, which updateState
 * applies the next time that state is shown.
 */
package com.netease.cc.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.cc.common.log.Log;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.AppResHelper;
import com.netease.cc.widget.svgaimageview.CCSVGAImageView;
import com.netease.ccrecordlive.R;

public class LiveStateLayout {
    /**
     * These codes are held in state. IDLE is the value before any show call, and updateState does
     * nothing for it.
     */
    private static final int STATE_CONTENT = 4;
    private static final int STATE_EMPTY = 1;
    private static final int STATE_ERROR = 3;
    private static final int STATE_LOADING = 2;
    private static final int STATE_IDLE = 0;
    private static final String TAG = "LiveStateLayout";
    private final Context context;
    private final View contentView; // 业务内容View
    private LinearLayout container;
    private View emptyView;
    private View loadingView;
    private CCSVGAImageView loadingImage;
    private TextView emptyText;
    private View errorView;
    private TextView errorText;
    private final LayoutInflater inflater;
    private View.OnClickListener errorClickListener;
    private View.OnClickListener emptyClickListener;
    /**
     * Set once the overlay has been built and added, so that ensureAttached never adds a second
     * overlay.
     */
    private boolean attached;
    private int state                    = STATE_IDLE;
    private int backgroundColor          = Color.WHITE;
    private int emptyImageRes            = R.drawable.img_page_load_empty;
    private int errorImageRes            = R.drawable.img_page_load_failed;
    private String emptyMessage          = null;
    private String errorMessage          = null;
    private int emptyTextColor           = Color.parseColor("#a7a7a7");
    /**
     * Passed to TextView.setTextSize, which reads the number as sp. The error text starts with the
     * same size and color.
     */
    private int emptyTextSize            = 16; // in sp
    private int errorTextColor           = emptyTextColor;
    private int errorTextSize            = emptyTextSize; // in sp
    /**
     * Passed to setCompoundDrawablePadding, which takes pixels.
     */
    private int drawablePadding          = 0;
    /**
     * Length of each fade in fadeOutLoading, taken from the platform's short animation time.
     */
    private final int animDuration;
    /**
     * Wanted state of the SVGA loading animation. It is read when the posted runnable runs, not
     * when it is posted.
     */
    private boolean animating                     = false;

    /** Create a new instance of {@link LiveStateLayout} for the given {@code contentView}. */
    public LiveStateLayout(View contentView) {
        this.context = contentView.getContext();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = contentView;

        animDuration = AppResHelper.getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Inflated against root with attachToRoot false, so the views get layout params from root
     * without being added to it; ensureAttached adds them itself.
     */
    private void createStateViews(ViewGroup root) {
        emptyView = inflater.inflate(R.layout.layout_live_state_empty, root, false);
        loadingView = inflater.inflate(R.layout.layout_live_state_loading, root, false);
        errorView = inflater.inflate(R.layout.layout_live_state_error, root, false);
        loadingImage    =loadingView.findViewById(R.id.live_state_text_loading);
        emptyText = emptyView.findViewById(R.id.live_state_text);
        errorText = errorView.findViewById(R.id.live_state_text);
    }

    /**
     * Loading, empty and error each disable the content view, and content enables it again.
     */
    private void updateState() {
        ensureAttached();

        switch (state) {
            case STATE_LOADING:
                // showStateLayout first hides all three state views and the content and stops the
                // animation, so only the loading view ends up visible here.
                showStateLayout();
                loadingView.setVisibility(View.VISIBLE);
                startLoadingAnimation();
                contentView.setEnabled(false);

                break;

            case STATE_EMPTY:
                showStateLayout();
                // A null or empty message keeps the text the view already shows: either the
                // layout's own text or the last message set.
                if (StringUtils.isNotEmpty(emptyMessage)) {
                    emptyText.setText(emptyMessage);
                }
                emptyText.setCompoundDrawablesWithIntrinsicBounds(0, emptyImageRes, 0, 0);
                emptyText.setCompoundDrawablePadding(drawablePadding);
                emptyText.setTextColor(emptyTextColor);
                emptyText.setTextSize(emptyTextSize);
                emptyView.setVisibility(View.VISIBLE);
                contentView.setEnabled(false);

                break;

            case STATE_ERROR:
                showStateLayout();
                if (StringUtils.isNotEmpty(errorMessage)) {
                    errorText.setText(errorMessage);
                }
                errorText.setCompoundDrawablesWithIntrinsicBounds(0, errorImageRes, 0, 0);
                errorText.setCompoundDrawablePadding(drawablePadding);
                errorText.setTextColor(errorTextColor);
                errorText.setTextSize(errorTextSize);
                errorView.setVisibility(View.VISIBLE);
                contentView.setEnabled(false);
                break;

            // When coming from loading, the overlay fades out. When coming from empty or error,
            // showStateLayout has already set the loading view to GONE, so the overlay hides at
            // once and the content alpha returns to 1 in case an earlier fade was cut short.
            case STATE_CONTENT:
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                stopLoadingAnimation();
                contentView.setEnabled(true);
                if (loadingView.getVisibility() == View.VISIBLE) {
                    fadeOutLoading();
                } else {
                    container.setVisibility(View.GONE);
                    contentView.setAlpha(1);
                    contentView.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    private void startLoadingAnimation() {
        animating = true;
        updateLoadingAnimation();
    }

    /**
     * The start or stop is posted to loadingImage's queue, and the runnable checks animating only
     * when it runs, so the latest request wins. For example, the stop from showStateLayout
     * followed at once by the start in the loading case leaves both runnables seeing true, so the
     * animation plays. Exceptions are logged, not thrown.
     */
    private void updateLoadingAnimation() {
        try{
            loadingImage.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(animating){
                            loadingImage.startSvgaAnimation();
                        }else{
                            loadingImage.stopSvgaAnimation();
                        }
                    }catch (Exception e){
                        Log.e(TAG,e.getMessage(),true);
                    }
                }
            });
        }catch (Exception e){
            Log.e(TAG,e.getMessage(),true);
        }
    }

    /**
     *  create all view
     *  */
    public void ensureAttached() {
        // The body runs once, because attached then stays true. The content view must already have
        // a ViewGroup parent for the cast. The overlay is appended after that parent's existing
        // children, and listeners given before this point are applied here.
        if (!attached) {

            container = new LinearLayout(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setBackgroundColor(backgroundColor);
            container.setGravity(Gravity.CENTER);
            container.setLayoutParams(params);
            container.setOrientation(LinearLayout.VERTICAL);
            createStateViews(container);
            container.addView(emptyView);
            container.addView(errorView);
            container.addView(loadingView);
            attached = true;
            ((ViewGroup) contentView.getParent()).addView(container);
            if (errorClickListener != null) {
                errorView.setOnClickListener(errorClickListener);
            }
            if (emptyClickListener != null) {
                emptyView.setOnClickListener(emptyClickListener);
            }

        }
    }

    /**
     *  显示 Empty Error View
     * */
    public void showStateLayout() {
        // Resets the overlay to blank: every state view and the content are hidden and the loading
        // animation is stopped, leaving the caller to show one view.
        container.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        stopLoadingAnimation();
    }

    private void stopLoadingAnimation() {
        animating = false;
        updateLoadingAnimation();

    }

    private void fadeOutLoading() {
        // The content starts transparent and fades in while the overlay and loading view fade out
        // over the same duration. The end listener hides those two and restores their alpha to 1,
        // so the next showLoading starts fully opaque. setListener(null) drops any listener left
        // on the content view's animator.
        contentView.setAlpha(0);
        contentView.setVisibility(View.VISIBLE);
        contentView.animate().alpha(1).setDuration(animDuration).setListener(null);

        container.animate().alpha(0).setDuration(animDuration);
        loadingView.animate().alpha(0).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingView.setVisibility(View.GONE);
                loadingView.setAlpha(1);

                container.setVisibility(View.GONE);
                container.setAlpha(1);
            }
        });
    }

    /**
     * Shows the loading view.
     */
    public void showLoading() {

        // A repeat call for the current state returns early, so messages or colors set meanwhile
        // are not applied until the state changes. Running fades from a previous showContent are
        // cancelled before the overlay is redrawn.
        if (state == STATE_LOADING) {
            return;
        }
        cancelAnimation(this.contentView);
        cancelAnimation(this.loadingView);
        cancelAnimation(this.container);
        state = STATE_LOADING;
        updateState();
    }

    /**
     * Shows the empty view.
     */
    public void showEmpty() {
        if (state == STATE_EMPTY) {
            return;
        }
        cancelAnimation(this.contentView);
        cancelAnimation(this.loadingView);
        cancelAnimation(this.container);
        state = STATE_EMPTY;
        updateState();
    }

    /**
     * clearAnimation stops a view Animation, and animate().cancel stops a property fade such as
     * the ones fadeOutLoading starts.
     */
    private void cancelAnimation(View view ) {
        if (view != null) {
            view.clearAnimation();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                view.animate().cancel();
            }
        }
    }

    /**
     * Shows the error view.
     */
    public void showError() {
        if (state == STATE_ERROR) {
            return;
        }
        cancelAnimation(this.contentView);
        cancelAnimation(this.loadingView);
        cancelAnimation(this.container);

        state = STATE_ERROR;
        updateState();
    }

    /**
     * Shows the content.
     */
    public void showContent() {
        // Unlike the other show methods, this one cancels no animations. isContentShown turns true
        // at once, even while the fade is still running.
        if (state == STATE_CONTENT) {
            return;
        }

        state = STATE_CONTENT;
        updateState();
    }

    /**
     * Returns true if the content is currently being displayed.
     */
    public boolean isContentShown() {
        return state == STATE_CONTENT;
    }

    /**
     * Returns true if the empty view is currently being displayed.
     */
    public boolean isEmptyShown() {
        return state == STATE_EMPTY;
    }

    /**
     * Returns true if the error view is currently being displayed.
     */
    public boolean isErrorShown() {
        return state == STATE_ERROR;
    }

    /**
     * Stored for an overlay that is not built yet, and applied right away to one that is.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (this.container != null) {
            this.container.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Sets the background color from a color resource.
     */
    public void setBackgroundColorRes(int colorRes) {
        setBackgroundColor(AppResHelper.getColor(colorRes));
    }

    /**
     * The image setters only change fields; the drawable is set as the top compound drawable the
     * next time updateState shows that state.
     */
    public void setEmptyImageRes(int drawableTop) {
        this.emptyImageRes = drawableTop;
    }

    public void setErrorImageRes(int errorImageRes) {
        this.errorImageRes = errorImageRes;
    }

    /**
     * Sets the empty view's message from a string resource.
     */
    public void setEmptyMessageFormatted(int emptyMessageRes) {
        setEmptyMessage(AppResHelper.getString(emptyMessageRes));
    }

    /**
     * Sets the empty view's message.
     */
    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    public void setEmptyTextColor(int emptyTextColor) {
        this.emptyTextColor = emptyTextColor;
    }

    public void setEmptyTextSize(int emptyTextSizeDp) {
        this.emptyTextSize = emptyTextSizeDp;
    }

    public void setDrawablePadding(int drawablePaddingDp) {
        this.drawablePadding = drawablePaddingDp;
    }

    /**
     * Sets the error view's message from a string resource.
     */
    public void setErrorMessageRes(int errorMessageRes) {
        setErrorMessage(AppResHelper.getString(errorMessageRes));
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorTextColor(int errorTextColor) {
        this.errorTextColor = errorTextColor;
    }

    public void setErrorTextSize(int errorTextSizeDp) {
        this.errorTextSize = errorTextSizeDp;
    }

    /**
     * @param listener OnClickListener used for the error view.
     *                 Will only be used if the error view is shown.
     */
    public  void setErrorClickListener(View.OnClickListener listener) {
        // Before the overlay exists, the listener is kept and attached later in ensureAttached;
        // after that, it goes straight onto the error view.
        if (this.errorView !=null) {
            this.errorView.setOnClickListener(listener);
        } else {
            errorClickListener = listener;
        }
    }

    /**
     * @param listener OnClickListener used for both the error view and the empty view.
     */
    public void setClickListener(View.OnClickListener listener) {
        // Uses the same store-or-apply pattern for both views, so one listener handles taps on
        // either the error view or the empty view.
        if (this.errorView !=null) {
            this.errorView.setOnClickListener(listener);
        } else {
            errorClickListener = listener;
        }


        if (this.emptyView !=null) {
            this.emptyView.setOnClickListener(listener);
        } else {
            emptyClickListener = listener;
        }
    }


}

/*
 * A BaseDialog with an optional title, content text and up to two action buttons. The constructor
 * sets the layout, centres a wrap-content window and looks up every view. Each setter then makes
 * its part visible and sets its text or listener, so the title and content show only once they are
 * set. The two button setters share a divider. show can schedule a one-time size correction after
 * the first layout.
 */
package com.netease.glfacedetect.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.glfacedetect.Res;
import com.netease.glfacedetect.utils.DimenUtils;

/**
 * 带有标题、内容、按钮的通用对话框（Dialog）。
 *
 */
public class CommonDialog extends BaseDialog {
    private TextView contentText;
    private TextView titleText;
    private TextView leftButton;
    private TextView rightButton;
    private View rightLayout;
    private View leftLayout;
    private View divider;
    private Context context;
    private View mainLayout;
    private View verticalDivider;
    private View actionLayout;
    private ViewGroup contentLayout;
    private ImageView closeIcon;

    /**
     * Set to 0 by the default left-button handler just before it dismisses; -1 means that handler
     * has not fired.
     */
    private int clickResult = -1;
    /**
     * Gates the size correction in show; while false, show only shows the dialog.
     */
    private boolean adjustWidth = false;


    public CommonDialog(Context context) {
        super(context, Res.Style.gl_facedetect_easy_dialog_style);
        setContentView(Res.Layout.gl_facedetect_dialog_common);
        this.context = context;

        // The window is sized to wrap its content and centred; if getWindow returns null, this
        // styling is skipped.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(Res.Style.gl_facedetect_bottomDialogStyle);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);

        // The lookups must follow setContentView, because findViewById searches the layout that
        // was just set; called earlier, they would return null.
        contentText = (TextView) findViewById(Res.IdRes.tv_content);
        titleText = (TextView) findViewById(Res.IdRes.tv_title);
        leftButton = (TextView) findViewById(Res.IdRes.tv_left);
        rightButton = (TextView) findViewById(Res.IdRes.tv_right);
        rightLayout = findViewById(Res.IdRes.layout_right);
        leftLayout = findViewById(Res.IdRes.layout_left);
        divider = findViewById(Res.IdRes.divider);
        mainLayout = findViewById(Res.IdRes.layout_main);
        verticalDivider = findViewById(Res.IdRes.v_divider);
        actionLayout = findViewById(Res.IdRes.layout_action);
        contentLayout = (ViewGroup) findViewById(Res.IdRes.ll_content);
        closeIcon = (ImageView) findViewById(Res.IdRes.iv_close);
    }

    public void setContent(CharSequence content) {
        contentText.setText(content);
        contentText.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the string resource with the constructor's context, then delegates to the
     * CharSequence overload.
     */
    public void setLeftButton(int resId, final View.OnClickListener listener) {
        setLeftButton(context.getString(resId), listener);
    }


    public void setLeftButton(CharSequence text, View.OnClickListener listener) {
        leftLayout.setVisibility(View.VISIBLE);
        // With a null listener, a default handler records clickResult 0 and dismisses, so the left
        // button still closes the dialog.
        if (listener == null) {
            leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickResult = 0;
                    CommonDialog.this.dismiss();
                }
            });
        } else {
            leftLayout.setOnClickListener(listener);
        }
        leftButton.setText(text);
        // The left setter hides the divider and the right setters show it, so the last call
        // decides. For example, left then right leaves it visible; right then left leaves it gone.
        divider.setVisibility(View.GONE);
    }

    public void setRightButton(CharSequence text, View.OnClickListener listener) {
        rightLayout.setVisibility(View.VISIBLE);
        // Unlike the left button, a null listener is passed straight through, so the right button
        // then gets no default dismiss.
        rightLayout.setOnClickListener(listener);
        rightButton.setText(text);
        divider.setVisibility(View.VISIBLE);
    }

    public void setRightButtonWithColor(CharSequence text, int colorId,View.OnClickListener listener) {
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(listener);
        rightButton.setText(text);
        // colorId must be a color resource id resolved through Resources.getColor, not a raw ARGB
        // value.
        rightButton.setTextColor(getContext().getResources().getColor(colorId));
        divider.setVisibility(View.VISIBLE);
    }

    public void setRightButtonWithColor(int resId, int colorId, View.OnClickListener listener) {
        setRightButtonWithColor(context.getString(resId), colorId, listener);
    }

    @Override
    public void setTitle(int resId) {
        titleText.setText(resId);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }


    @Override
    public void show() {
        super.show();
        // addOnLayoutChangeListener needs API level 11, so older platforms skip the correction.
        if (adjustWidth && Build.VERSION.SDK_INT >= 11) {
            contentText.getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    try {
                        // The listener removes itself first, so the correction runs at most once,
                        // on the first layout after show.
                        contentText.getRootView().removeOnLayoutChangeListener(this);
                        // The fallback size applies only when the root view measured zero in
                        // either dimension; a normal measurement leaves the wrap-content size
                        // alone.
                        if (contentText.getRootView().getMeasuredHeight() == 0 || contentText.getRootView().getMeasuredWidth() == 0) {
                            Window window = getWindow();
                            if (window != null) {
                                WindowManager.LayoutParams params = window.getAttributes();
                                // Width is fixed at 305dp. Height is 45.5dp plus the main layout's
                                // vertical padding, plus 33dp if the title shows and 16dp if the
                                // content shows. For example, at density 2 with 10px padding on
                                // each side and both parts visible, that is about 91 + 20 + 66 +
                                // 32 = 209px.
                                params.width = DimenUtils.dpToPx(CommonDialog.this.getContext(), 305);
                                int height = DimenUtils.dpToPx(CommonDialog.this.getContext(), 45.5f) + mainLayout.getPaddingTop()
                                        + mainLayout.getPaddingBottom();
                                if (titleText != null && titleText.getVisibility() == View.VISIBLE) {
                                    height += DimenUtils.dpToPx(CommonDialog.this.getContext(), 33);
                                }
                                if (contentText != null && contentText.getVisibility() == View.VISIBLE) {
                                    height += DimenUtils.dpToPx(CommonDialog.this.getContext(), 16);
                                }
                                params.height = height;
                                window.setAttributes(params);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure during resizing is printed and swallowed, so the dialog
                        // stays up at its current size.
                        e.printStackTrace();
                    }
                }
            });
        }
    }


}

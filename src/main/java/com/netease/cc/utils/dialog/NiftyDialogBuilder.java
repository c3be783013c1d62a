/*
 * A Dialog with a chainable builder API over one inflated layout, offering a title, a message
 * title, a message, a custom view and up to three buttons. The constructors inflate the layout and
 * wire the listeners. Each setter toggles visibility and text and returns this. show() recomputes
 * button backgrounds and separators from the buttons that are visible, the show listener then
 * slides the panel in, and dismiss() hides all buttons again. Tapping dialogLayout dismisses only
 * when both cancel flags are true.
 */
package com.netease.cc.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.anim.BaseSlideAnimator;
import com.netease.cc.common.anim.EffectsType;
import com.netease.cc.common.ui.UITools;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.AbsDebounceOnClickListener;
import com.netease.cc.utils.DeviceUtils;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.utils.ui.DialogUtils;
import com.netease.ccrecordlive.R;

public class NiftyDialogBuilder extends Dialog implements
        DialogInterface {
    /**
     * Starts as SlideBottom and is read by the show listener each time the dialog appears.
     */
    private EffectsType effectType;

    private RelativeLayout dialogLayout;
    private Button positiveButton, negativeButton, middleButton;
    private TextView titleView, messageView, messageTitleView;
    private ImageView iconView;
    private FrameLayout customLayout;
    private LinearLayout buttonLayout;
    private LinearLayout contentLayout;
    private LinearLayout titleLayout;
    private View separator1, separator2;

    /**
     * These copies of Dialog's own flags are what the dialogLayout tap handler checks, and the two
     * setters below keep both in step.
     */
    private boolean cancelable;
    private boolean canceledOnTouchOutside;

    /**
     * Uses the dialog_tran style. Both constructors start with the slide effect and both cancel
     * flags set to true.
     */
    public NiftyDialogBuilder(Context context) {
        super(context, R.style.dialog_tran);
        effectType = EffectsType.SlideBottom;
        cancelable = true;
        canceledOnTouchOutside = true;
        initViews(context);
    }

    public NiftyDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        effectType = EffectsType.SlideBottom;
        cancelable = true;
        canceledOnTouchOutside = true;
        initViews(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is stretched to match its parent in both directions, which leaves the panel's
        // size and centring to dialogLayout's own layout params.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            DialogUtils.configureWindow(this, false);
        }
    }

    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.layout_effect_dialog, null);
        titleView = (TextView) view.findViewById(R.id.text_dialog_title);
        messageTitleView = (TextView) view.findViewById(R.id.text_dialog_message_title);
        messageView = (TextView) view.findViewById(R.id.text_dialog_message);
        iconView = (ImageView) view.findViewById(R.id.img_dialog_icon);

        buttonLayout = (LinearLayout) view.findViewById(R.id.layout_btn);
        positiveButton = (Button) view.findViewById(R.id.btn_dialog_positive);
        negativeButton = (Button) view.findViewById(R.id.btn_dialog_negative);
        middleButton = (Button) view.findViewById(R.id.btn_dialog_middle);
        separator1 = view.findViewById(R.id.separator1);
        separator2 = view.findViewById(R.id.separator2);

        dialogLayout = (RelativeLayout) view.findViewById(R.id.layout_dialog);
        titleLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_title);
        contentLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_content);
        customLayout = (FrameLayout) view.findViewById(R.id.layout_dialog_custom);

        // This local variable hides the contentLayout field: it is layout_show_dialog, while the
        // field is layout_dialog_content.
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_show_dialog);

        setContentView(view);

        // The cast requires dialogLayout's parent in the inflated layout to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
        // The width is the shorter screen side, so on a 1080×1920 screen it is 1080 in either
        // orientation.
        params.width = Math.min(DeviceUtils.getScreenWidth(getContext()),
                DeviceUtils.getScreenHeight(getContext()));
        params.gravity = Gravity.CENTER;
        dialogLayout.setLayoutParams(params);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                startEffect(effectType);
            }
        });
        dialogLayout.setOnClickListener(new AbsDebounceOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // setDismissible(false) blocks this dismissal even when touch-outside cancelling
                // is still on.
                if (cancelable && canceledOnTouchOutside) {
                    dismiss();
                }

                BehaviorLog.logClick("com/netease/cc/utils/dialog/NiftyDialogBuilder", "onSingleClick", "135", view);
            }
        });

        // Attaching a listener makes this view consume its own taps; the only action is the click
        // log.
        contentLayout.setOnClickListener(new AbsDebounceOnClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                BehaviorLog.logClick("com/netease/cc/utils/dialog/NiftyDialogBuilder", "onSingleClick", "144", view);
            }
        });
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * A null title hides the title row and leaves the old text; any non-null title shows the row.
     */
    public NiftyDialogBuilder setDialogTitle(CharSequence title) {
        setVisibleIfNotNull(titleLayout, title);
        if (title != null) {
            titleView.setText(title);
        }

        return this;
    }

    /**
     * A maxLines of zero or less is ignored, so the current limit stays.
     */
    public NiftyDialogBuilder setMessageMaxLines(int maxLines) {
        if (messageView != null && maxLines > 0) {
            messageView.setMaxLines(maxLines);
        }

        return this;
    }

    /**
     * The size is read in sp units.
     */
    public NiftyDialogBuilder setMessageTextSize(int sp) {
        messageView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public NiftyDialogBuilder setMessageTitleMaxLines(int maxLines) {
        if (messageTitleView != null && maxLines > 0) {
            messageTitleView.setMaxLines(maxLines);
        }

        return this;
    }

    /**
     * The message colour is set to a fixed value on every call, even when the title is null.
     */
    public NiftyDialogBuilder setMessageTitle(CharSequence title) {
        setVisibleIfNotNull(messageTitleView, title);
        if (title != null) {
            messageTitleView.setText(title);
        }
        messageView.setTextColor(Color.parseColor("#666666"));
        return this;
    }

    /**
     * Visibility is switched on the whole content area, not only on the message view.
     */
    public NiftyDialogBuilder setMessage(CharSequence msg) {
        setVisibleIfNotNull(contentLayout, msg);
        if (msg != null) {
            messageView.setText(msg);
        }

        return this;
    }

    public NiftyDialogBuilder centerMessage() {
        messageView.setGravity(Gravity.CENTER);
        return this;
    }

    /**
     * The text must not be null, because toString is called on it. Blank text leaves the button as
     * it was, whereas setNegativeButton hides its button.
     */
    public NiftyDialogBuilder setPositiveButton(CharSequence text) {
        if (!StringUtils.isBlank(text.toString())) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
        }

        return this;
    }

    public NiftyDialogBuilder setPositiveButtonWithColor(CharSequence text, int color) {
        if (!StringUtils.isBlank(text.toString())) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
            positiveButton.setTextColor(color);
        }

        return this;
    }

    public NiftyDialogBuilder useDefaultPositiveColor() {
        positiveButton.setTextColor(getContext().getResources().getColor(R.color.color_0093fb));
        return this;
    }

    /**
     * Blank text hides the button, which is how clearNegativeButton removes it.
     */
    public NiftyDialogBuilder setNegativeButton(CharSequence text) {
        if (!StringUtils.isBlank(text.toString())) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        return this;
    }

    public NiftyDialogBuilder useDefaultNegativeColor() {
        negativeButton.setTextColor(getContext().getResources().getColor(R.color.color_0093fb));
        return this;
    }

    public NiftyDialogBuilder setPositiveClickListener(View.OnClickListener clickListener) {
        positiveButton.setOnClickListener(clickListener);
        return this;
    }

    public NiftyDialogBuilder setNegativeClickListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Hides the message area and replaces any earlier custom view. The new view must not already
     * have a parent, or addView throws.
     */
    public NiftyDialogBuilder setCustomView(View view) {
        contentLayout.setVisibility(View.GONE);
        if (customLayout.getChildCount() > 0) {
            customLayout.removeAllViews();
        }
        customLayout.addView(view);
        return this;
    }

    /**
     * Updating both the field and the Dialog flag keeps the tap handler and the platform's
     * outside-touch behaviour in agreement.
     */
    public NiftyDialogBuilder setTouchOutsideCancelable(boolean can) {
        this.canceledOnTouchOutside = can;
        this.setCanceledOnTouchOutside(can);
        return this;
    }

    /**
     * Also controls back-key cancelling through Dialog.setCancelable.
     */
    public NiftyDialogBuilder setDismissible(boolean canDismiss) {
        this.cancelable = canDismiss;
        this.setCancelable(canDismiss);
        return this;
    }

    private void setVisibleIfNotNull(View view, Object s) {
        if (s == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void startEffect(EffectsType type) {
        // A null effect shows the dialog with no animation.
        if (type == null) {
            return;
        }

        BaseSlideAnimator anim = type.getAnimator();
        anim.setDuration(Math.abs(250));
        anim.animate(dialogLayout);
    }

    /**
     * Chooses each button's background from which neighbours are visible. For example, with
     * positive and negative visible and middle hidden: separator1 is shown, positive gets the _l
     * selector, negative gets _r, and separator2 takes middle's GONE. A button alone gets the _lr
     * selector.
     */
    private void updateButtonBackgrounds() {
        Resources resources = getContext().getResources();
        separator1.setVisibility(View.GONE);
        separator2.setVisibility(View.GONE);
        if (positiveButton.getVisibility() == View.VISIBLE) {
            if (middleButton.getVisibility() == View.VISIBLE || negativeButton.getVisibility() == View.VISIBLE) {
                separator1.setVisibility(View.VISIBLE);
                UITools.setBackgroundCompat(positiveButton, resources.getDrawable(R.drawable.selector_btn_effect_dialog_l));
            } else {
                UITools.setBackgroundCompat(positiveButton, resources.getDrawable(R.drawable.selector_btn_effect_dialog_lr));
            }
        }

        if (middleButton.getVisibility() == View.VISIBLE) {
            if (positiveButton.getVisibility() != View.VISIBLE && negativeButton.getVisibility() != View.VISIBLE) {
                UITools.setBackgroundCompat(middleButton, resources.getDrawable(R.drawable.selector_btn_effect_dialog_lr));
            } else {
                if (positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.VISIBLE) {
                    UITools.setBackgroundCompat(middleButton, resources.getDrawable(R.drawable.selector_btn_effect_dialog));
                } else if (positiveButton.getVisibility() == View.VISIBLE) {
                    UITools.setBackgroundCompat(middleButton, resources.getDrawable(R.drawable.selector_btn_effect_dialog_r));
                } else if (negativeButton.getVisibility() == View.VISIBLE) {
                    UITools.setBackgroundCompat(middleButton, resources.getDrawable(R.drawable.selector_btn_effect_dialog_l));
                }
            }
        }

        if (negativeButton.getVisibility() == View.VISIBLE) {
            if (positiveButton.getVisibility() == View.VISIBLE || middleButton.getVisibility() == View.VISIBLE) {
                // separator2 copies the middle button's visibility, so it only appears when the
                // middle button is between the others.
                separator2.setVisibility(middleButton.getVisibility());
                UITools.setBackgroundCompat(negativeButton, resources.getDrawable(R.drawable.selector_btn_effect_dialog_r));
            } else {
                UITools.setBackgroundCompat(negativeButton, resources.getDrawable(R.drawable.selector_btn_effect_dialog_lr));
            }
        }
    }

    /**
     * Takes string resource ids and resolves them through the dialog's context.
     */
    public NiftyDialogBuilder setButtonTexts(int positiveText, int negativeText) {
        setNegativeButton(getContext().getString(negativeText));
        setPositiveButton(getContext().getString(positiveText));
        return this;
    }

    public NiftyDialogBuilder setDefaultButtons() {
        return setButtonTexts(R.string.text_confirm, R.string.text_cancel);
    }

    public NiftyDialogBuilder clearNegativeButton() {
        setNegativeButton("");
        return this;
    }

    @Override
    public void show() {
        // The backgrounds are recomputed here so that they match whatever buttons were set since
        // construction or since the last dismiss.
        updateButtonBackgrounds();
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Hiding the buttons after a dismiss means a reused instance must set its buttons again
        // before the next show; their text and listeners stay as they were.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        middleButton.setVisibility(View.GONE);
    }
}

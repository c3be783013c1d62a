/*
 * Shows a six-character verification code as separate boxes, backed by one EditText with a hidden
 * cursor that takes the typing. The constructor inflates the layout and binds the six TextViews.
 * It also prepares two mutated divider drawables, so the focus listener can swap between a normal
 * divider and a focus-colored one without recoloring the shared resource. Each text change goes
 * through the TextWatcher, which caches the text in editContent, updates isComplete and notifies
 * the listener, then copies one character into each box. getEditContent and isComplete read that
 * cached state, and clearInput empties the field, which runs the same watcher.
 */
package com.netease.ccrecordlive.activity.cash.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.instrument.BehaviorLog;
import com.netease.ccrecordlive.R;

public class VerifyCodeView extends RelativeLayout {
    private EditText editText;
    /**
     * Static, so it is shared by every instance. The codeViews array and the afterTextChanged loop
     * are both sized from it, but the constructor binds exactly six views, so a larger value needs
     * matching layout ids.
     */
    private static int maxCodeLength = 6;
    private TextView[] codeViews;
    /**
     * Last text seen by the watcher; it is null until the first text change.
     */
    private String editContent;
    /**
     * Updated only inside the listener check in afterTextChanged, so without a listener it stays
     * false.
     */
    private boolean isComplete;
    private InputCompleteListener inputCompleteListener;
    LinearLayout dividerLayout;
    private GradientDrawable dividerNormal;
    private GradientDrawable dividerFocus;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_verify_code, this);

        codeViews = new TextView[maxCodeLength];
        codeViews[0] = (TextView) findViewById(R.id.tv_0);
        codeViews[1] = (TextView) findViewById(R.id.tv_1);
        codeViews[2] = (TextView) findViewById(R.id.tv_2);
        codeViews[3] = (TextView) findViewById(R.id.tv_3);
        codeViews[4] = (TextView) findViewById(R.id.tv_4);
        codeViews[5] = (TextView) findViewById(R.id.tv_5);
        dividerLayout = (LinearLayout) findViewById(R.id.ll);
        // Two separate mutate() copies, so setting the color on dividerFocus does not also change
        // dividerNormal or other users of the same drawable.
        dividerNormal = (GradientDrawable) context.getResources()
                                                  .getDrawable(R.drawable.bg_divier_verify)
                                                  .mutate();
        dividerFocus = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.bg_divier_verify)
                .mutate();
        dividerFocus.setColor(context.getResources().getColor(R.color.color_0093fb));
        // The starting divider is the plain resource drawable; the focus listener replaces it with
        // one of the two copies on the first focus change.
        dividerLayout.setDividerDrawable(context.getResources().getDrawable(R.drawable.bg_divier_verify));
        dividerLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        editText = findViewById(R.id.edit_text_view);
        // The entered characters are shown in the codeViews boxes by the watcher, not by the
        // EditText itself.
        editText.setCursorVisible(false);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes swap the divider and the field background together, so both always
                // reflect the same focus state.
                if (!hasFocus){
                    dividerLayout.setDividerDrawable(dividerNormal);
                    editText.setBackgroundResource(R.drawable.bg_vertify_code_nomal);
                }else {
                    dividerLayout.setDividerDrawable(dividerFocus);
                    editText.setBackgroundResource(R.drawable.bg_verify_code_focus);
                }
            }
        });
        addTextWatcher();
    }

    private void addTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editContent = editText.getText().toString();
                if (null != inputCompleteListener) {
                    // The listener is called on every change, not only when the state flips; ">="
                    // means 6 characters reports complete and 5 reports incomplete.
                    if (editContent.length() >= maxCodeLength) {
                        isComplete = true;
                        inputCompleteListener.onInputComplete();
                    } else {
                        isComplete = false;
                        inputCompleteListener.onInputIncomplete();
                    }
                }
                // Example: the text "12" puts '1' and '2' in boxes 0 and 1 and blanks boxes 2 to
                // 5, so deleted characters also disappear from their boxes; characters past the
                // sixth are not shown.
                for (int i = 0; i < maxCodeLength; i++) {
                    if (i < editContent.length()) {
                        codeViews[i].setText(String.valueOf(editContent.charAt(i)));
                    } else {
                        codeViews[i].setText("");
                    }
                }
                BehaviorLog.logTextChanged("com/netease/ccrecordlive/activity/cash/view/VerifyCodeView$2", "afterTextChanged", "86",
                        this, s);
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        return editContent;
    }

    public boolean isComplete() {
        return isComplete;
    }

    /**
     * Setting empty text fires afterTextChanged, which blanks all boxes and, with a listener set,
     * calls onInputIncomplete.
     */
    public void clearInput() {
        if (editText != null) {
            editText.setText("");
        }
    }

    /**
     * This nested type shadows the top-level InputCompleteListener inside this class, so
     * setInputCompleteListener accepts only this one.
     */
    public interface InputCompleteListener {
        void onInputComplete();

        void onInputIncomplete();
    }
}

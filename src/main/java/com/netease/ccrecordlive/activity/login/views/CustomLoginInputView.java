/*
 * Compound input field that wraps an AutoCompleteTextView with a clear (x) button and is set up
 * from XML attributes in its constructor. A TextWatcher handles each edit: it hides or shows the
 * clear button, switches the text size when autoTextSize is set, tells the delete listener when
 * the text turns blank, and passes the change to the content listener. The clear button can appear
 * only after a key event or a tap on the field has set keyPressed, and it is hidden whenever focus
 * leaves. Clearing through the button raises clearingByButton around its own setText.
 */
package com.netease.ccrecordlive.activity.login.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.cc.common.log.Log;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.R;

/**
 * 登录用自定义输入框，如手机号、验证码输入
 */
public class CustomLoginInputView extends RelativeLayout {

    private ImageView deleteButton; // 清除文字按钮(x)

    /**
     * Public, so callers can reach the field directly; getEditText returns the same object.
     */
    public AutoCompleteTextView inputEdit;

    private DeleteInputListener deleteListener;

    /**
     * Read from styleable index 6; when true, the watcher sets 16sp for blank text and 32sp
     * otherwise.
     */
    private boolean autoTextSize = false;

    private boolean resetFlag = false;

    // 为true后，输入框有文字时才显示清空按钮
    private boolean keyPressed = false;

    private ContentChangeListener contentListener;

    private boolean clearingByButton = false;

    public void markReset() {
        resetFlag = true;
    }

    public void setDeleteInputListener(DeleteInputListener listener) {
        deleteListener = listener;
    }

    public void setDropDownVerticalOffset(int pixels) {
        inputEdit.setDropDownVerticalOffset(pixels);
    }

    public void setDropDownWidth(int pixels) {
        inputEdit.setDropDownWidth(pixels);
    }

    public void setCustomInputContentChangeListener(ContentChangeListener listener) {
        contentListener = listener;
    }

    public String getText() {
        // Returns an empty string before the field is found, so callers need no null check.
        if (inputEdit == null) {
            return "";
        }
        return inputEdit.getText().toString();
    }

    public void setText(String text) {
        if (inputEdit == null) {
            return;
        }
        inputEdit.setText(text);
    }

    public EditText getEditText() {
        return inputEdit;
    }

    public void setSelection(int position) {
        if (inputEdit == null) {
            return;
        }
        int pos = position;
        // Clamps to the text length, so position 10 on abc selects index 3; negative values pass
        // through unchanged.
        if (getText().length() < position) {
            pos = getText().length();
        }
        inputEdit.setSelection(pos);
    }

    public CustomLoginInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_custom_login_input, this);
        // The indices read below are positions within the CustomLoginInputView styleable and must
        // stay in step with it.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomLoginInputView, 0, 0); // 获取view在xml布局中的属性
        autoTextSize = typedArray.getBoolean(6, false);
        // Runs before the try block because every setter there needs inputEdit.
        initViews();
        try {
            int imeOptions = typedArray.getInt(1, 0);
            // Attribute value 2 selects the Next action and 1 selects Done; 0 or any other value
            // leaves the default.
            switch (imeOptions) {
                case 2:
                    inputEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    break;
                case 1:
                    inputEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    break;
                default:
                    break;
            }

            int inputType = typedArray.getInt(2, 0);
            // 1 gives a numeric keyboard, 2 masked text and 3 plain text; other values keep the
            // layout's type.
            switch (inputType) {
                case 1:
                    inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case 2:
                    inputEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    break;
                case 3:
                    inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                default:
                    break;
            }


            String hint = typedArray.getString(0);
            if (StringUtils.isNotEmpty(hint)) {
                inputEdit.setHint(hint);
            }

            // The -1 default marks the attribute as absent, so an explicit 0 is still applied.
            int maxLines = typedArray.getInteger(4, -1);
            if (maxLines >= 0) {
                inputEdit.setMaxLines(maxLines);
            }

            int maxInputLength = typedArray.getInteger(3, -1);
            if (maxInputLength >= 0) {
                // Replaces any filters from the layout with a single length cap.
                inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
            }

            // The dimension comes back in pixels, hence COMPLEX_UNIT_PX; when autoTextSize is on,
            // the watcher's sp sizes override it on the next edit.
            float textSize = typedArray.getDimension(5, -1);
            if (textSize >= 0) {
                inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

        } catch (Exception e) {
            Log.error("TAG_LOGIN", "CustomLoginInputView > ", e, true);
        } finally {
            // Recycled in finally so the array is returned even when a read throws.
            typedArray.recycle();
        }
    }

    private void initViews() {
        // deleteButton is found first because the text watcher and focus listener set its
        // visibility.
        initDeleteButton();
        initInput();
    }

    private void initInput() {
        inputEdit = findViewById(R.id.edit_text);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so whitespace-only text counts as blank: the button hides
                // and the delete listener fires as it does for a real deletion.
                if (StringUtils.isEmpty(getText().trim())) {
                    deleteButton.setVisibility(View.GONE); // 输入空值时，清除按钮隐藏
                    // 输入为空时切换为小字号
                    if (autoTextSize) {
                        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                    if (deleteListener != null && !clearingByButton) {
                        deleteListener.onInputCleared();
                    }
                } else {
                    // Before any key or tap has set keyPressed, typed text leaves the button
                    // hidden.
                    if (keyPressed) {
                        deleteButton.setVisibility(View.VISIBLE); // 有输入文字，清除按钮显示
                    }

                    if (autoTextSize) {
                        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                    }
                }

                // Called on every change, blank or not, after the size and button updates.
                if (contentListener != null) {
                    contentListener.onInputContentChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                BehaviorLog.logTextChanged("com/netease/ccrecordlive/activity/login/views/CustomLoginInputView$1",
                        "afterTextChanged", "210", this, s);
            }
        });

        inputEdit.setOnTouchListener(new OnTouchListener() {
            float downX;
            float downY;
            float upX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getX();
                    float dx = Math.abs(downX - upX);
                    Log.debug("TAG_DEBUG_LOGIN_VIEW", "onTouch ACTION_UP dx = " + dx, false);
                    // 点击（而非滑动）输入框时
                    if (0 <= dx && dx < 4) {
                        if (v.getId() == inputEdit.getId()) {
                            showDeleteIfTextPresent();
                        }
                    }
                }
                // Returning false lets the field handle the touch itself, so focus and cursor
                // placement still work.
                return false;
            }
        });

        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the button. Regaining focus shows it only after keyPressed
                // and only with non-empty untrimmed text, so spaces alone do show it here.
                if (!hasFocus) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    if (keyPressed) {
                        if (!StringUtils.isEmpty(inputEdit.getText().toString())) {
                            deleteButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        inputEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key event, down or up, sets keyPressed; nothing in this class sets it back
                // to false.
                keyPressed = true;
                // Returning false lets the key still reach the field.
                return false;
            }
        });
    }

    /**
     * 只要有输入文字，清除按钮就显示
     */
    private void showDeleteIfTextPresent() {
        // A tap sets keyPressed the same way a key does.
        keyPressed = true;
        if (!StringUtils.isEmpty(inputEdit.getText().toString())) {
            deleteButton.setVisibility(VISIBLE);
            Log.debug("TAG_DEBUG_LOGIN_VIEW", "VISIBLE mImgDeleteInput", false);
        }
    }

    private void initDeleteButton() {
        deleteButton = findViewById(R.id.img_delete_input);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This setText("") also goes through the text watcher, which skips onInputCleared
                // while the flag is set. A listener receives one call for one tap.
                clearingByButton = true;
                try {
                    inputEdit.setText("");
                } finally {
                    clearingByButton = false;
                }
                // Called whether or not the field was empty before the tap.
                if (deleteListener != null) {
                    deleteListener.onInputCleared();
                }
                BehaviorLog.logClick("com/netease/ccrecordlive/activity/login/views/CustomLoginInputView", "onClick", "272",
                        v);
            }
        });
    }

    /**
     * Told when the field becomes blank through typing or through the clear button.
     */
    public interface DeleteInputListener {
        void onInputCleared();
    }

    /**
     * Told on each text change; the receiver reads the values through getText.
     */
    public interface ContentChangeListener {
        void onInputContentChanged();
    }
}

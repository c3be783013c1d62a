/*
 * EditText that handles cut, copy and paste itself so that emoji shown as image spans are kept
 * whole, and so that pasted text is turned into emoji images. On paste, expandEmtsTags first
 * rewrites emts blocks to emoji tags, and buildEmojiSpannable then puts an ImageSpan over each tag
 * that EmojiSmiley recognizes. Each of these three actions then sends a back key to onKeyDown.
 * Listeners are told about every second touch-down and about back keys seen before the input
 * method, and setMaxLength replaces all input filters with one length filter.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.living.model.chat.face.Emoji;
import com.netease.ccrecordlive.activity.living.model.chat.face.EmojiSmiley;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipEditText extends EditText {
    /**
     * Matches a non-greedy bracketed run such as "[smile]", or "#" followed by three digits such
     * as "#012"; [\s\S] lets a bracketed run span line breaks.
     */
    private final static Pattern emojiTagPattern = Pattern.compile("\\[([\\s\\S]*?)\\]|#[0-9]{3}", Pattern.CASE_INSENSITIVE);
    /**
     * Captures the text between [emts] and [/emts], matched case-insensitively.
     */
    private final static Pattern emtsTagPattern = Pattern.compile("\\[emts\\]([\\s\\S]*?)\\[\\/emts\\]", Pattern.CASE_INSENSITIVE);
    public ClipActionListener listener;
    /**
     * Only records the last setMaxLength value; the limit itself is applied by the filter.
     */
    private int maxLength = Integer.MAX_VALUE;
    private HideSoftInputListener hideSoftInputListener = null;
    public ClipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListen(ClipActionListener listen) {
        this.listener = listen;
        // The touch listener is installed only here, so no double taps are reported before
        // setListen is called.
        setOnTouchListener(new DoubleTapListener());
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Without focus, the action covers the whole text from 0 to its length.
        int min = 0;
        int max = getText().length();
        if (isFocused()) {
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();
            // Orders the two ends for a selection made backwards and clamps the -1 returned when
            // there is no selection to 0.
            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }

        final ClipboardManager clipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        Editable editable = getEditableText();

        switch (id) {
            case android.R.id.cut: {
                // Moves the end to the end of an image span that straddles max, so an emoji is
                // copied or cut whole.
                max = adjustToSpanEnd(max);
                String toClipboard = editable.subSequence(min, max).toString();
                editable.delete(min, max);
                clipboard.setText(toClipboard);


                // Simulate a back key press
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_BACK));

                return true;
            }

            case android.R.id.copy: {
                max = adjustToSpanEnd(max);
                String toClipboard = editable.subSequence(min, max).toString();
                clipboard.setText(toClipboard);

                // Simulate a back key press
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_BACK));

                return true;
            }

            case android.R.id.paste: {
                // A null clipboard gives empty text, so pasting over a selection then just deletes
                // it.
                String text = clipboard.getText() != null ? clipboard.getText().toString() : "";
                if (min != max) {
                    // Spans are collected before max is widened, then removed so no image is left
                    // over text that is being replaced.
                    ImageSpan[] spans = editable.getSpans(min, max, ImageSpan.class);
                    max = adjustToSpanEnd(max);
                    for (ImageSpan span : spans) {
                        editable.removeSpan(span);
                    }
                }

                text = expandEmtsTags(text);
                if (min == max) {
                    editable.insert(min, buildEmojiSpannable(getContext(), text));
                } else {
                    editable.replace(min, max, buildEmojiSpannable(getContext(), text));
                }
                // The cursor goes after the pasted text as measured after emts expansion, and is
                // clamped to the length in case fewer characters were actually inserted.
                final int newSelectionIndex = min + text.length();
                setSelection(newSelectionIndex > editable.length() ? editable.length() : newSelectionIndex);
                // Simulate a back key press
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_BACK));
                return true;
            }
        }

        // Other menu actions, such as select all, use the default handling.
        return super.onTextContextMenuItem(id);
    }

    /**
     * Returns the end of an image span that starts before max and ends after it, so a span over
     * 4..11 with max 7 gives 11; a max on a span boundary comes back unchanged.
     */
    private int adjustToSpanEnd(int max) {
        ImageSpan[] spans = getEditableText().getSpans(max, max, ImageSpan.class);
        for (ImageSpan span : spans) {
            if (getEditableText().getSpanStart(span) < max && getEditableText().getSpanEnd(span) > max) {
                return getEditableText().getSpanEnd(span);
            }
        }
        return max;
    }

    /**
     * Tags unknown to EmojiSmiley stay plain text; each known one gets a square image whose side
     * is chat_smily_height.
     */
    public static SpannableStringBuilder buildEmojiSpannable(Context context, String text) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        Matcher m = emojiTagPattern.matcher(text);
        while (m.find()) {
            String tag = m.group();
            Emoji emoji = EmojiSmiley.getEmojiByTag(tag);
            if (emoji == null) {
                continue;
            }
            SpannableString realTag = new SpannableString(emoji.tag);
            Drawable smileyDrawable = EmojiSmiley.getSmileyDrawable(context, emoji, false, false);
            smileyDrawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.chat_smily_height),
                    (int) context.getResources().getDimension(R.dimen.chat_smily_height));
            // The span covers the characters of the matched tag, so the text still holds the tag
            // and copying it yields the tag string.
            spannableString.setSpan(new ImageSpan(smileyDrawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Replaces each known emts block with its emoji tag, looking up only the first space-separated
     * word, so "[emts]abc def[/emts]" looks up "abc". The matcher runs over the original string,
     * so rewriting text does not shift the matches it finds.
     */
    public static String expandEmtsTags(String text) {
        Matcher matcher = emtsTagPattern.matcher(text);
        while (matcher.find()) {
            String emtsCode = matcher.group(1);
            emtsCode = emtsCode.split(" ")[0];
            if (!EmojiSmiley.smileyMap().containsKey(emtsCode)) {
                continue;
            }
            Emoji emoji = EmojiSmiley.smileyMap().get(emtsCode);
            // String.replace rewrites every identical occurrence of the block at once.
            text = text.replace(matcher.group(), emoji.tag);
        }
        return text;
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public interface ClipActionListener {
        void onBackKey();

        void onDoubleTap();
    }

    /**
     * Counts only down events, so every second tap fires onDoubleTap. Returning false lets
     * normal touch handling go on.
     */
    class DoubleTapListener implements OnTouchListener {
        /**
         * There is no time limit between taps, so two touch-downs far apart still count as a
         * double tap.
         */
        int cnt = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            cnt++;

            if (cnt == 2) {
                cnt = 0;
                if (listener != null) {
                    listener.onDoubleTap();
                }
            }

            return false;
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Log.i("dispatchKeyEventPreIme", "code = " + event.getKeyCode());
        // Both listeners run first, and the event is then passed on, so the input method still
        // receives the back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (hideSoftInputListener != null) {
                hideSoftInputListener.onHideSoftInput();
            }

            if (listener != null) {
                listener.onBackKey();
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("dispatchKeyEvent", "code = " + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    public interface HideSoftInputListener {
        void onHideSoftInput();
    }

    public void setOnHideSoftInputListener(HideSoftInputListener hideSoftInputListener) {
        this.hideSoftInputListener = hideSoftInputListener;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;

        // Any filters that were set before are discarded.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        this.setFilters(filters);
    }

    public int getMaxLength() {
        return maxLength;
    }
}

/*
 * Checks ClipEditText's copy and paste handling on text that holds an image span. A copy whose
 * selection ends inside the span must take the span's whole text. A paste at the end must insert
 * the clipboard text and leave the cursor after it.
 */
package com.netease.cc.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipEditTextTest {

    @Test
    public void copyTakesAWholeEmojiAndPasteInsertsAtTheCursor() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ClipEditText edit = new ClipEditText(activity, null);
        activity.setContentView(edit);
        SpannableStringBuilder text = new SpannableStringBuilder("ab[微笑]cd");
        ColorDrawable smiley = new ColorDrawable(0xFFFFCC00);
        smiley.setBounds(0, 0, 20, 20);
        // The span covers indices 2 to 6, which are the four characters of the bracketed token.
        text.setSpan(new ImageSpan(smiley), 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.setText(text);
        edit.requestFocus();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // The selection from 0 to 4 ends two characters into the span, and the copy is expected to
        // run to the span's end at 6.
        edit.setSelection(0, 4);
        edit.onTextContextMenuItem(android.R.id.copy);
        assertEquals("ab[微笑]", clipboard.getText().toString());

        clipboard.setText("xy");
        edit.setSelection(edit.getText().length());
        edit.onTextContextMenuItem(android.R.id.paste);
        assertEquals("ab[微笑]cdxy", edit.getText().toString());
        // The cursor must sit at 10, the length of the joined text after the two pasted
        // characters.
        assertEquals(edit.getText().length(), edit.getSelectionStart());
    }
}

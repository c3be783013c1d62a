/*
 * SpannableString subtype that adds the Serializable marker interface and nothing else.
 */
package com.netease.ccrecordlive.activity.living.model.chat.span;

import android.text.SpannableString;

import java.io.Serializable;

public class SerializableSpannableString extends SpannableString implements Serializable {

    public SerializableSpannableString(CharSequence source) {
        super(source);
    }
}

/*
 * Builds a fixed table of 170 plain smileys once, at class load, indexes it by hash tag and by
 * [emts] code, and answers lookups and drawable requests from it. Both maps are filled in the same
 * id order and are never changed afterwards. Callers only get a read-only view of the code map.
 * Every face resolves to the same drawable, so the gif and big flags do not change the result.
 */
package com.netease.ccrecordlive.activity.living.model.chat.face;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.netease.ccrecordlive.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The default smiley table: ids 0 to 169, addressed as hash tags "#000"…"#169" and as [emts]
 * codes "_cc_000"…"_cc_169". All faces share one placeholder picture.
 */
public class EmojiSmiley {

    public static final int SMILEY_COUNT = 170;
    private static final String CODE_PREFIX = "_cc_";

    private static final Map<String, Emoji> codeMap = new LinkedHashMap<>();
    private static final Map<String, Emoji> tagMap = new LinkedHashMap<>();

    static {
        for (int id = 0; id < SMILEY_COUNT; id++) {
            // Pads the id to three digits: for example, id 7 gives "007", so tag "#007" and code
            // "_cc_007". Locale.US keeps the digits ASCII.
            String num = String.format(Locale.US, "%03d", id);
            Emoji emoji = new Emoji("#" + num, CODE_PREFIX + num, Emoji.TYPE_NORMAL);
            codeMap.put(emoji.code, emoji);
            tagMap.put(emoji.tag, emoji);
        }
    }

    /** Emoji by [emts] code, keyed by code. */
    public static Map<String, Emoji> smileyMap() {
        // A read-only view over the live map, not a copy; writes through it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(codeMap);
    }

    /** Emoji by hash tag "#NNN", or null. */
    public static Emoji getEmojiByTag(String tag) {
        return tag == null ? null : tagMap.get(tag);
    }

    /** Emoji by [emts] code, or null. */
    public static Emoji getEmoji(String code) {
        return code == null ? null : codeMap.get(code);
    }

    public static Drawable getSmileyDrawable(Context context, String code, boolean gif, boolean big) {
        Emoji emoji = getEmoji(code);
        return emoji == null ? null : getSmileyDrawable(context, emoji, gif, big);
    }

    public static Drawable getSmileyDrawable(Context context, Emoji emoji, boolean gif, boolean big) {
        if (context == null || emoji == null) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_chat_face);
        if (drawable != null) {
            // mutate detaches this instance's state from other drawables loaded from the same
            // resource, so later changes to it stay local.
            drawable = drawable.mutate();
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}

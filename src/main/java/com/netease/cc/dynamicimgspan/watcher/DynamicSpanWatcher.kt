package com.netease.cc.dynamicimgspan.watcher

import android.text.NoCopySpan
import android.text.SpanWatcher
import android.text.Spannable
import android.widget.TextView
import com.netease.cc.dynamicimgspan.model.AnimatedSpan
import com.netease.cc.dynamicimgspan.span.DrawableProvider

/**
 * Put on the TextView's text by NoCopySpannableFactory. It registers itself with the drawable of
 * every image span added to the text, so that each new frame of an animated drawable redraws the
 * TextView while it is attached.
 */
class DynamicSpanWatcher(private val textView: TextView) : NoCopySpan, SpanWatcher, AnimatedSpan {

    override fun onSpanAdded(text: Spannable, what: Any, start: Int, end: Int) {
        if (what is DrawableProvider) {
            what.getSpanDrawable()?.addCallback(this)
        }
    }

    override fun onSpanRemoved(text: Spannable, what: Any, start: Int, end: Int) {
        if (what is DrawableProvider) {
            what.getSpanDrawable()?.removeCallback(this)
        }
    }

    override fun onSpanChanged(text: Spannable, what: Any, ostart: Int, oend: Int, nstart: Int, nend: Int) {
    }

    /**
     * Called on every frame invalidation of a watched drawable: redraws the text and stays
     * registered while the view is attached.
     */
    override fun isAnimating(): Boolean {
        textView.invalidate()
        return textView.isAttachedToWindow
    }
}

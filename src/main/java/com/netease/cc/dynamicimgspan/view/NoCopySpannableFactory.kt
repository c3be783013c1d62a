/*
 * Builds each new Spannable with the given NoCopySpan objects already attached, so they cover the
 * whole text.
 */
package com.netease.cc.dynamicimgspan.view

import android.text.NoCopySpan
import android.text.Spannable
import android.text.SpannableStringBuilder

class NoCopySpannableFactory(private val mNoCopySpans: List<NoCopySpan>): Spannable.Factory() {
    override fun newSpannable(source: CharSequence): Spannable {
        val builder = SpannableStringBuilder()
        mNoCopySpans.forEach {
            // A zero-length span with inclusive ends at 0 grows over the appended source.
            builder.setSpan(it, 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE or Spannable.SPAN_PRIORITY)
        }
        builder.append(source)
        return builder
    }

}

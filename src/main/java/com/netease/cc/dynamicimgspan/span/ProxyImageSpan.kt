/*
 * Adds DrawableProvider to EllipsisImageSpan: it sizes the drawable through prepareDrawable and
 * hands it out only if it is a CallbackListener.
 */
package com.netease.cc.dynamicimgspan.span

import android.graphics.drawable.Drawable
import com.netease.cc.dynamicimgspan.drawable.CallbackListener

open class ProxyImageSpan(d: Drawable, verticalAlignment: Int): EllipsisImageSpan(d, verticalAlignment), DrawableProvider {
    override fun getSpanDrawable(): CallbackListener? {
        val drawable = prepareDrawable()
        return if (drawable is CallbackListener) {
            drawable
        } else {
            null
        }
    }
}

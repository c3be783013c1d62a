/*
 * Exposes a span's drawable as a CallbackListener, or null otherwise.
 */
package com.netease.cc.dynamicimgspan.span

import com.netease.cc.dynamicimgspan.drawable.CallbackListener

interface DrawableProvider {
    fun getSpanDrawable(): CallbackListener?
}

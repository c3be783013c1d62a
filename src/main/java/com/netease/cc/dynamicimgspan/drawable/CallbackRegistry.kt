/*
 * Serves as a drawable's callback that tracks animated spans. Add skips duplicates, and remove
 * skips missing entries. Each invalidation only prunes spans that stopped animating, and schedule
 * requests are ignored.
 */
package com.netease.cc.dynamicimgspan.drawable

import android.graphics.drawable.Drawable
import com.netease.cc.dynamicimgspan.model.AnimatedSpan

class CallbackRegistry : Drawable.Callback, CallbackListener {

    var callbacks: MutableCollection<AnimatedSpan> = mutableListOf()

    override fun addCallback(callback: AnimatedSpan) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    override fun removeCallback(callback: AnimatedSpan) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback)
        }
    }

    fun retainAnimating() {
        // Replaces the collection with a new filtered list, so earlier references keep the old
        // one.
        callbacks = callbacks.filter { it.isAnimating() }.toMutableList()
    }

    override fun invalidateDrawable(who: Drawable) {
        retainAnimating()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
    }
}

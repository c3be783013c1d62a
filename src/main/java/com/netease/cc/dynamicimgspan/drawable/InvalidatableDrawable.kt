/*
 * Wraps a drawable so that its invalidations go to a CallbackRegistry instead of a view. init
 * points the wrapped drawable's callback at the registry. Size, drawing, alpha, filter, opacity,
 * bounds and visibility are forwarded to the wrapped drawable. The add, remove and
 * Drawable.Callback calls made on this wrapper go to the same registry, so an invalidation prunes
 * spans that stopped animating.
 */
package com.netease.cc.dynamicimgspan.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.netease.cc.dynamicimgspan.model.AnimatedSpan

class InvalidatableDrawable @JvmOverloads constructor(
        drawable: Drawable,
        private val invalidateDelegate: CallbackRegistry = CallbackRegistry()
) : Drawable(), Drawable.Callback, CallbackListener {

    /**
     * Holds this only until init runs; afterwards it holds the wrapped drawable.
     */
    var drawable: Drawable = this
        private set

    init {
        drawable.callback = invalidateDelegate
        this.drawable = drawable
    }

    override fun getIntrinsicWidth(): Int = this.drawable.intrinsicWidth
    override fun getIntrinsicHeight(): Int = this.drawable.intrinsicHeight
    override fun draw(canvas: Canvas) = this.drawable.draw(canvas)
    override fun setAlpha(alpha: Int) = this.drawable.setAlpha(alpha)
    override fun setColorFilter(filter: ColorFilter?) {
        this.drawable.colorFilter = filter
    }

    override fun getOpacity(): Int = this.drawable.opacity

    override fun setBounds(bounds: Rect) {
        // Both the wrapper's bounds and the inner bounds are updated, so getBounds on the wrapper
        // matches the area the inner drawable draws into.
        super.setBounds(bounds)
        drawable.bounds = bounds
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        drawable.setBounds(left, top, right, bottom)
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        this.drawable.setVisible(visible, restart)
        return super.setVisible(visible, restart)
    }

    override fun addCallback(callback: AnimatedSpan) = invalidateDelegate.addCallback(callback)
    override fun removeCallback(callback: AnimatedSpan) = invalidateDelegate.removeCallback(callback)
    override fun invalidateDrawable(who: Drawable) = invalidateDelegate.invalidateDrawable(who)
    override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) = invalidateDelegate.scheduleDrawable(who, what, time)
    override fun unscheduleDrawable(who: Drawable, what: Runnable) = invalidateDelegate.unscheduleDrawable(who, what)
}

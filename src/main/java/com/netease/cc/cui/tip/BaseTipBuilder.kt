package com.netease.cc.cui.tip

import android.content.Context
import android.view.View

/**
 * Settings shared by the tips. The setters return B, the concrete builder, so Java chains keep it.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseTipBuilder<B : BaseTipBuilder<B>> {

    var anchor: View? = null
        private set
    var isShowArrow: Boolean = false
        private set
    var isCancelOnTouchOutside: Boolean = false
        private set
    var isDismissOnTouch: Boolean = false
        private set
    var isAbove: Boolean = false
        private set
    var isAutoDismiss: Boolean = true
        private set
    var duration: Long = 0
        private set
    var offsetX: Int = 0
        private set
    var offsetY: Int = 0
        private set
    var isCompact: Boolean = false
        private set

    fun setAnchor(anchor: View): B = apply { this.anchor = anchor } as B

    fun setShowArrow(showArrow: Boolean): B = apply { this.isShowArrow = showArrow } as B

    fun setCancelOnTouchOutside(cancel: Boolean): B = apply { this.isCancelOnTouchOutside = cancel } as B

    fun setDismissOnTouch(dismiss: Boolean): B = apply { this.isDismissOnTouch = dismiss } as B

    fun setAbove(above: Boolean): B = apply { this.isAbove = above } as B

    fun setAutoDismiss(autoDismiss: Boolean): B = apply { this.isAutoDismiss = autoDismiss } as B

    /**
     * With autoDismiss, the tip closes this many ms after show; zero or less keeps it open.
     */
    fun setDuration(duration: Long): B = apply { this.duration = duration } as B

    fun setOffsetX(offsetX: Int): B = apply { this.offsetX = offsetX } as B

    fun setOffsetY(offsetY: Int): B = apply { this.offsetY = offsetY } as B

    fun setCompact(compact: Boolean): B = apply { this.isCompact = compact } as B

    abstract fun build(context: Context?): CBaseTip<B>

    /**
     * Builds with the anchor's context.
     */
    open fun build(): CBaseTip<B> = build(anchor?.context)
}

/*
 * Shows a tip whose content is a layout the caller picks. The builder carries the layout id and an
 * inflation listener, and build() creates the tip with the given context or the anchor's context.
 * createContentView then fills the content frame.
 */
package com.netease.cc.cui.tip

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

/**
 * 提示框，自定义view
 */
class CCustomTip : CBaseTip<CCustomTip.CustomTipBuilder> {

    constructor(context: Context?, builder: CustomTipBuilder) : super(context, builder)

    class CustomTipBuilder : BaseTipBuilder<CustomTipBuilder>() {

        var layoutId: Int? = null

        var listener: OnInflatedListener? = null

        override fun build(context: Context?): CCustomTip {
            return create(context)
        }

        override fun build(): CCustomTip = build(anchor?.context)

        protected fun create(context: Context?): CCustomTip {
            return CCustomTip(context, this)
        }
    }

    interface OnInflatedListener {
        fun onInflated(tip: CCustomTip, view: View)
    }

    override fun createContentView(contentFrameLayout: FrameLayout) {
        builder.layoutId?.let {
            // With attachToRoot true, inflate returns contentFrameLayout itself, so child 0 is the
            // new layout only when the frame starts empty. With no layout id the frame stays
            // empty.
            val view = LayoutInflater.from(context)?.inflate(it, contentFrameLayout, true) as FrameLayout
            view.getChildAt(0)?.let { contentView ->
                builder.listener?.onInflated(this@CCustomTip, contentView)
            }
        }
    }

}

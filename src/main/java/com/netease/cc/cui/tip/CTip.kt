/*
 * Builds a fixed-layout tip from a plain text and an optional link text. TipBuilder collects both
 * strings and their click listeners through chained setters, and build() creates the tip with the
 * given context or the anchor's context. createContentView inflates c_tip into the content frame,
 * then shows, hides or pads its two text views depending on which strings are set.
 */
package com.netease.cc.cui.tip

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.cc.cui.R

/**
 * 提示框，静态拼接的提示框
 */
class CTip : CBaseTip<CTip.TipBuilder> {

    constructor(context: Context?, builder: TipBuilder) : super(context, builder)

    override fun createContentView(contentFrameLayout: FrameLayout) {
        val layout: LinearLayout = LayoutInflater.from(context).inflate(R.layout.c_tip, contentFrameLayout, true).findViewById(R.id.layoutCTip)
        if (builder.isCompact) {
            // Compact mode trims the right padding to 60%, so 20 px becomes 12.
            layout.setPadding(layout.paddingLeft, layout.paddingTop, (layout.paddingRight * 0.6).toInt(), layout.paddingBottom)
        }
        val tipText: TextView = layout.findViewById(R.id.tipText)
        if (builder.text.isNotEmpty()) {
            tipText.text = builder.text
            tipText.setOnClickListener {
                builder.textClickListener?.onClick(this@CTip, it)
            }
        } else {
            // With no text, a blank link leaves the text view INVISIBLE so it still takes up
            // space. When a link is present, the text view collapses with GONE.
            if (builder.linkText.isBlank()) {
                tipText.visibility = View.INVISIBLE
            } else {
                tipText.visibility = View.GONE
            }
        }

        val tipLinkText: TextView = layout.findViewById(R.id.tipLinkText)
        // The link uses isNotBlank while the text uses isNotEmpty, so a whitespace-only text still
        // shows but a whitespace-only link is hidden.
        if (builder.linkText.isNotBlank()) {
            tipLinkText.text = builder.linkText
            tipLinkText.setOnClickListener {
                builder.linkClickListener?.onClick(this@CTip, it)
            }
            // Showing the link cuts the bottom padding to 70%, so 10 px becomes 7, and toInt
            // truncates any fraction.
            layout.setPadding(layout.paddingLeft, layout.paddingTop, layout.paddingRight,(layout.paddingBottom * 0.7).toInt())
        } else {
            tipLinkText.visibility = View.GONE
        }
    }

    class TipBuilder : BaseTipBuilder<TipBuilder>() {

        var text: String = ""
            private set

        var linkText: String = ""
            private set

        var textClickListener: ClickListener? = null
            private set

        var linkClickListener: ClickListener? = null
            private set

        fun setText(text: String): TipBuilder {
            this.text = text
            return this
        }

        fun setLinkText(linkText: String): TipBuilder {
            this.linkText = linkText
            return this
        }

        fun setTextClickListener(textClickListener: ClickListener?): TipBuilder {
            this.textClickListener = textClickListener
            return this
        }

        fun setLinkClickListener(linkClickListener: ClickListener?): TipBuilder {
            this.linkClickListener = linkClickListener
            return this
        }

        override fun build(context: Context?): CTip {
            return create(context)
        }

        override fun build(): CTip = build(anchor?.context)

        protected fun create(context: Context?): CTip {
            return CTip(context, this)
        }
    }
}

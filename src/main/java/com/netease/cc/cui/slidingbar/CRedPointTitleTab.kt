/*
 * A FrameLayout tab that inflates the layout given by getLayoutId(), then binds an inner CTitleTab
 * and a red-point image from it. Text and scroll progress are forwarded to that inner tab.
 * Subclasses change the layout and padding by overriding the open hooks.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.netease.cc.cui.R

open class CRedPointTitleTab @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var cInnerTitleTab: CTitleTab? = null
    var cRedPoint: ImageView? = null

    /**
     * Both open hooks run during construction, so an override executes before the subclass's own
     * property initializers.
     */
    init {
        inflate(getContext(), getLayoutId(), this)
        initViews()
    }

    protected open fun getLayoutId(): Int {
        return R.layout.c_title_tab
    }

    protected open fun initViews() {
        cInnerTitleTab = findViewById(R.id.baseTitleTab)
        cRedPoint = findViewById(R.id.redPoint)
        updatePadding()
    }

    open fun updatePadding() {
        cInnerTitleTab?.setPadding(0, dpToPx(1F), 0, 0)
    }

    fun setText(charSequence: CharSequence) {
        cInnerTitleTab?.text = charSequence
    }

    fun getText(): CharSequence? {
        return cInnerTitleTab?.text
    }

    open fun updateStatus(offset: Float, status: CSlidingTabStatus?) {
        cInnerTitleTab?.updateProgress(offset, status)
    }

    /**
     * Adds 0.5 before truncating so the result rounds: 1dp at density 2.75 gives 3.25, so 3px.
     */
    protected fun dpToPx(dp: Float): Int {
        return (0.5F + dp * context.resources.displayMetrics.density).toInt()
    }
}

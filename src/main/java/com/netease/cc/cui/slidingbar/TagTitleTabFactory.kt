/*
 * Makes CTagTitleTab views with the BaseTitleTabFactory default style values and forwards scroll
 * progress to each tab's updateStatus.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.view.View

class TagTitleTabFactory : BaseTitleTabFactory() {


    override fun createTab(context: Context, title: CharSequence): View {
        // Delegates here so that callers who need the concrete type can call createTagTab
        // directly.
        return createTagTab(context, title)
    }

    fun createTagTab(context: Context, title: CharSequence): CTagTitleTab {
        return CTagTitleTab(context).apply {
            // If cInnerTitleTab is null, the styling is skipped, but the title is still set.
            cInnerTitleTab?.let {
                it.textChooseBold = this@TagTitleTabFactory.textChooseBold
                it.textChooseColor = this@TagTitleTabFactory.textChooseColor
                it.textNormalSizeInSP = this@TagTitleTabFactory.textNormalSizeInSP
                it.textNormalBold = this@TagTitleTabFactory.textNormalBold
                it.textNormalColor = this@TagTitleTabFactory.textNormalColor
            }

            setText(title)
        }
    }

    /**
     * The cast throws ClassCastException for any view that is not a CTagTitleTab.
     */
    override fun applyScroll(tab: View, offset: Float, status: CSlidingTabStatus?) {
        (tab as CTagTitleTab).updateStatus(offset, status)
    }
}

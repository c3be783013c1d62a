/*
 * Makes CRedPointTitleTab views with the BaseTitleTabFactory default style values and forwards
 * scroll progress to each tab's updateStatus.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.view.View

class RedPointTitleTabFactory : BaseTitleTabFactory() {

    override fun createTab(context: Context, title: CharSequence): View {

        // Delegates here so that callers who need the concrete type can call createRedPointTab
        // directly.
        return createRedPointTab(context, title)
    }

    fun createRedPointTab(context: Context, title: CharSequence): CRedPointTitleTab {
        return CRedPointTitleTab(context).apply {
            // If cInnerTitleTab is null, the five style values are not applied, but the text is
            // still set.
            cInnerTitleTab?.let {
                it.textChooseBold = this@RedPointTitleTabFactory.textChooseBold
                it.textChooseColor = this@RedPointTitleTabFactory.textChooseColor
                it.textNormalSizeInSP = this@RedPointTitleTabFactory.textNormalSizeInSP
                it.textNormalBold = this@RedPointTitleTabFactory.textNormalBold
                it.textNormalColor = this@RedPointTitleTabFactory.textNormalColor
            }

            setText(title)
        }
    }

    /**
     * The cast throws ClassCastException for any view that is not a CRedPointTitleTab.
     */
    override fun applyScroll(tab: View, offset: Float, status: CSlidingTabStatus?) {
        (tab as CRedPointTitleTab).updateStatus(offset, status)
    }
}

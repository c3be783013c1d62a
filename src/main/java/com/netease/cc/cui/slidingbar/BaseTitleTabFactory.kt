/*
 * Builds CTitleTab views with the five style values given to the constructor and forwards scroll
 * progress to them. createTab copies the styling onto each new tab before setting its text, and
 * applyScroll passes the offset and status unchanged to the tab's updateProgress.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.view.View

open class BaseTitleTabFactory(
        protected val textChooseBold: Boolean = true,
        protected val textChooseColor: Int = 0xff333333.toInt(),
        protected val textNormalSizeInSP: Int = 16,
        protected val textNormalBold: Boolean = false,
        protected val textNormalColor: Int = 0xff666666.toInt()) : TabFactory {

    override fun createTab(context: Context, title: CharSequence): View {
        return CTitleTab(context).apply {
            textChooseBold = this@BaseTitleTabFactory.textChooseBold
            textChooseColor = this@BaseTitleTabFactory.textChooseColor
            textNormalSizeInSP = this@BaseTitleTabFactory.textNormalSizeInSP
            textNormalBold = this@BaseTitleTabFactory.textNormalBold
            textNormalColor = this@BaseTitleTabFactory.textNormalColor

            setText(title)
        }
    }

    /**
     * tab must be a CTitleTab or the cast throws ClassCastException; a null status leaves the
     * tab's previous status in place.
     */
    override fun applyScroll(tab: View, offset: Float, status: CSlidingTabStatus?) {
        (tab as CTitleTab).updateProgress(offset, status)
    }
}

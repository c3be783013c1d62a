/*
 * Builds one view per title and later updates views it built with an offset and an optional
 * status.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.view.View

interface TabFactory {

    fun createTab(context: Context, title: CharSequence): View

    fun applyScroll(tab: View, offset: Float, status: CSlidingTabStatus?)
}

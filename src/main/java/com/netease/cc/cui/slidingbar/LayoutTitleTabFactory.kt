/*
 * Inflates c_sub_title_tab for each title and puts the title in its text_view child. The whole tab
 * becomes selected once the offset passes one half, and status is ignored.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.netease.cc.cui.R

class LayoutTitleTabFactory : TabFactory {

    override fun createTab(context: Context, title: CharSequence): View {

        // With a null root, the layout's own root layout params are not applied here.
        val layout = LayoutInflater.from(context).inflate(R.layout.c_sub_title_tab, null, false)

        val textView = layout.findViewById<TextView>(R.id.text_view)
        textView.text = title

        return layout
    }

    override fun applyScroll(tab: View, offset: Float, status: CSlidingTabStatus?) {
        tab.isSelected = offset > 0.5f
    }
}

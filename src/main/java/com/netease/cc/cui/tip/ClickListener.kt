/*
 * Declares a click callback that receives the tip together with the clicked view.
 */
package com.netease.cc.cui.tip

import android.view.View

interface ClickListener {
    fun onClick(tip: CBaseTip<*>, view: View)
}

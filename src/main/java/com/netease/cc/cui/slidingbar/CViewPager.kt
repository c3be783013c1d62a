/*
 * A ViewPager whose drag paging can be switched off through swipeEnabled. When swipeEnabled is
 * false, touch handling, interception and the child-scroll check all return false, so drags
 * neither page nor get claimed by the pager.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

/**
 * 带开关，是否可以左右滑动切换界面
 */
class CViewPager : ViewPager {

    var swipeEnabled = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (swipeEnabled) {
            super.onTouchEvent(event)
        } else false

    }


    /**
     * An IllegalArgumentException from the base interception is printed and treated as not
     * intercepting.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        try {
            return swipeEnabled && super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        return false
    }

    override fun canScroll(v: View?, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        return swipeEnabled && super.canScroll(v, checkV, dx, x, y)
    }
}

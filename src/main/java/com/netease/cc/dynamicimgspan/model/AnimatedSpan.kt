/*
 * Lets a span report whether it is still animating; CallbackRegistry drops spans that return
 * false.
 */
package com.netease.cc.dynamicimgspan.model

interface AnimatedSpan {

    fun isAnimating(): Boolean

}

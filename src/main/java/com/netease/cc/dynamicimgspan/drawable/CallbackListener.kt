/*
 * Lets a drawable register and unregister the animated spans it serves.
 */
package com.netease.cc.dynamicimgspan.drawable

import com.netease.cc.dynamicimgspan.model.AnimatedSpan

interface CallbackListener {

    fun addCallback(callback: AnimatedSpan)

    fun removeCallback(callback: AnimatedSpan)
}

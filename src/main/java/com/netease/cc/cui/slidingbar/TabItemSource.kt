/*
 * Returns an untyped item for a position, so callers must cast it.
 */
package com.netease.cc.cui.slidingbar

interface TabItemSource {

    fun getItem(position: Int): Any
}

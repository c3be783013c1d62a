/*
 * Supplies how many tabs there are and the title at each position.
 */
package com.netease.cc.cui.slidingbar

abstract class TabTitleAdapter {

    abstract fun getCount(): Int

    abstract fun getPageTitle(position: Int): String
}

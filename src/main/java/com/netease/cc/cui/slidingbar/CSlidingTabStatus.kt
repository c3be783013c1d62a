package com.netease.cc.cui.slidingbar

/**
 * Direction of the colour sweep between two neighbouring tabs while the pager scrolls.
 */
enum class CSlidingTabStatus {
    LEFT_CHOOSE_RIGHT_NORMAL,
    LEFT_NORMAL_RIGHT_CHOOSE
}

/*
 * Lets an object report whether its playback is currently running.
 */
package com.netease.cc.dynamicimgspan.drawable

interface Playable {

    fun isPlaying(): Boolean

}

/*
 * A spinner image that plays an animation from a resource while it is attached to a window.
 * initAnimation sets a fixed duration and replaces the interpolator with a stepped one, so the
 * animation jumps between 12 positions instead of moving smoothly. Attaching the view starts the
 * animation and detaching it clears it.
 */
package com.netease.cc.cui.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import androidx.appcompat.widget.AppCompatImageView
import com.netease.cc.cui.R
import kotlin.math.floor

class CWaitingView : AppCompatImageView {


    private var animation: Animation? = null

    private val interpolationSteps = 12

    /**
     * In milliseconds, so each of the 12 steps lasts about 83 ms.
     */
    private val animationDuration = 1000

    /**
     * Every constructor takes an AttributeSet, so code cannot create this view with just a
     * Context.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAnimation()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAnimation()
    }

    private fun initAnimation() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.c_animation_waiting)
        animation?.apply {
            duration = animationDuration.toLong()
            startTime
            // 将进度分成 interpolationSteps 段，使动画逐帧跳动
            interpolator = Interpolator { input ->
                return@Interpolator (floor((input * interpolationSteps).toDouble()).toFloat() / interpolationSteps)
            }
        }
        this.animation = animation
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation(animation)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the running animation so it does not keep going while the view is off screen; the
        // next attach restarts it.
        clearAnimation()
    }
}

/*
 * An image view that dims its own image while pressed. On the first touch-down after an image is
 * set, it wraps that image in a StateListDrawable: a half-transparent copy for the pressed state
 * and the original for every other state. That state list then replaces the image.
 * setImageDrawable tracks the current drawable and clears the pressed copy whenever a caller sets
 * anything other than the state list, so the next touch rebuilds it for the new image.
 */
package com.netease.cc.cui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.Log
import android.util.StateSet
import android.view.MotionEvent
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView

class CImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Matches any state. It is added after pressedState because a state list uses the first entry
     * that matches.
     */
    private val normalState = StateSet.WILD_CARD

    private val pressedState = intArrayOf(android.R.attr.state_pressed)

    /**
     * 127 of 255, roughly half opacity for the pressed copy.
     */
    private val pressedAlpha = 0x7F

    private var pressedDrawable: Drawable? = null
    private var currentDrawable: Drawable? = null

    /**
     * Replaced on each rebuild. mutate() keeps changes to it from reaching other drawables that
     * share the same constant state.
     */
    private var stateDrawable: StateListDrawable

    companion object {
        private val TAG = CImageButton::class.java.simpleName
    }

    init {
        val drawable = AppCompatResources.getDrawable(context, R.drawable.c_bg_image_button)
        stateDrawable = drawable!!.constantState!!.newDrawable().mutate() as StateListDrawable
    }

    /**
     * Passing the state list itself keeps pressedDrawable, so a touch does not trigger another
     * rebuild. Any other drawable, including null, forces one on the next touch.
     */
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        currentDrawable = drawable
        if (drawable != stateDrawable) {
            clearPressedDrawable()
        }
    }

    /**
     * Returns the last drawable given to setImageDrawable, which after a touch is the state list.
     */
    override fun getDrawable(): Drawable? {
        return currentDrawable
    }

    private fun clearPressedDrawable() {
        pressedDrawable = null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Builds only once per image. When no image is set, touches pass straight to the
            // superclass.
            if (drawable != null && pressedDrawable == null) {
                buildStateDrawable(drawable)
                setImageDrawable(stateDrawable)
                Log.v(TAG, "create background image")
            }
        }
        return super.onTouchEvent(event)
    }

    private fun buildStateDrawable(drawable: Drawable?): StateListDrawable? {
        if (drawable == null) {
            return null
        }
        // A fresh state list for each image, so states from an earlier image do not match first.
        stateDrawable = AppCompatResources.getDrawable(context, R.drawable.c_bg_image_button)!!
            .constantState!!.newDrawable().mutate() as StateListDrawable
        // A separate mutated copy, so lowering its alpha leaves the original image fully opaque in
        // the normal state.
        pressedDrawable = drawable.constantState!!.newDrawable().mutate()
        pressedDrawable?.alpha = pressedAlpha
        stateDrawable.addState(pressedState, this.pressedDrawable)
        stateDrawable.addState(normalState, drawable)
        return stateDrawable
    }
}

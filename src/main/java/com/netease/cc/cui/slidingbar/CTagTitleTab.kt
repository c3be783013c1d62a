/*
 * A red-point tab that uses its own layout with an extra tag image and larger top padding.
 * setImgTag maps "hot" and "new" to drawables; any other value, including null, hides the tag.
 * Showing the tag adds a 15dp right margin to the title to make room.
 */
package com.netease.cc.cui.slidingbar

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.netease.cc.cui.R

class CTagTitleTab(context: Context) : CRedPointTitleTab(context) {

    private var tagView: ImageView? = null

    public override fun getLayoutId(): Int {
        return R.layout.c_tag_title_tab
    }

    override fun updatePadding() {
        cInnerTitleTab?.setPadding(0, dpToPx(4F), 0, 0)
        // Each dp value is rounded on its own before subtracting. At density 3 this gives 12 − 3 =
        // 9px.
        cRedPoint?.setPadding(0, dpToPx(4F) - dpToPx(1F), 0, 0)
    }

    override fun initViews() {
        super.initViews()
        tagView = findViewById(R.id.tabTag)
    }

    fun setImgTag(tag: String?) {
        when (tag) {
            "hot" -> {
                setImgTag(R.drawable.c_icon_hot)
            }
            "new" -> {
                setImgTag(R.drawable.c_icon_new)
            }
            else -> {
                setTvHotVisible(false)
            }
        }
    }

    private fun setImgTag(res: Int) {
        setTvHotVisible(true)
        tagView?.setImageResource(res)
    }

    private fun setTvHotVisible(visible: Boolean) {
        // The cast requires the title to exist and to have FrameLayout params; a null title throws
        // here.
        val params = cInnerTitleTab?.layoutParams as FrameLayout.LayoutParams
        if (visible) {
            tagView?.visibility = View.VISIBLE
            params.rightMargin = dpToPx(15F)
        } else {
            tagView?.visibility = View.GONE
            params.rightMargin = 0
        }
        cInnerTitleTab?.layoutParams = params
    }
}

/*
 * Clips a ConstraintLayout and its children to a rounded rectangle. The four corner radii come
 * from styled attributes, and any corner left unset falls back to the shared radius. draw and
 * dispatchDraw both rebuild the shared bounds and path from the current size before clipping, so
 * the shape follows resizes without needing a layout hook.
 */
package com.netease.cc.widget.cornerclip

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.ccrecordlive.R

open class CornerClipConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    //四个角 全部角的半径
    var tlCornerRadius: Float = 0f
        protected set
    var trCornerRadius: Float = 0f
        protected set
    var blCornerRadius: Float = 0f
        protected set
    var brCornerRadius: Float = 0f
        protected set
    var allCornerRadius: Float = 0f
        protected set

    //四个角会使用的矩形
    private val cornerBounds = RectF()
    //裁剪的路径
    private val clipPath = Path()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CornerClipConstraintLayout)
        //使用相应的方法 获取四个角和全部的圆角度数值,如果圆角半径在四个角没有进行设置的话，分配的是以全部圆角的半径为准
        allCornerRadius = a.getDimension(R.styleable.CornerClipConstraintLayout_ccl_all_corner, 0f)
        // getDimension uses the default only when the attribute is absent. With all set to 8dp and
        // tl unset, tl becomes 8dp, while an explicit tl of 0 keeps that corner square.
        tlCornerRadius = a.getDimension(R.styleable.CornerClipConstraintLayout_ccl_tl_corner, allCornerRadius)
        trCornerRadius = a.getDimension(R.styleable.CornerClipConstraintLayout_ccl_tr_corner, allCornerRadius)
        blCornerRadius = a.getDimension(R.styleable.CornerClipConstraintLayout_ccl_bl_corner, allCornerRadius)
        brCornerRadius = a.getDimension(R.styleable.CornerClipConstraintLayout_ccl_br_corner, allCornerRadius)
        a.recycle()
        //特定机型上改用软件绘制
        HardwareLayerHelper.applyLayerWorkaround(this)
    }

    /**
     * 按圆角路径裁剪后绘制自身
     */
    override fun draw(canvas: Canvas?) {
        //画布为null 则 执行父类的同样draw(canvas) 方法
        if (canvas == null) {
            // When a canvas is given, the code below sets cornerBounds through Kotlin's indexed
            // operator form of RectF.set(0, 0, width, height). It passes radii as x/y pairs in
            // top-left, top-right, bottom-right, bottom-left order, which is why br comes before
            // bl. super.draw runs between save and restore, so the clip ends with it.
            super.draw(canvas)
            return
        }
        //按当前宽高设置矩形区域
        cornerBounds[0f, 0f, this.width.toFloat()] = this.height.toFloat()
        //重置裁剪路径
        clipPath.reset()
        //按四个角的半径添加圆角矩形
        clipPath.addRoundRect(
            cornerBounds, floatArrayOf(
                tlCornerRadius, tlCornerRadius, trCornerRadius, trCornerRadius, brCornerRadius, brCornerRadius, blCornerRadius,
                blCornerRadius
            ),
            Path.Direction.CW
        )
        //保存当前画布状态，执行绘制后，使用restore恢复画布状态
        canvas.save()
        //裁剪路径，开始投入画图
        canvas.clipPath(clipPath)
        //执行父类的draw(canvas) 方法
        super.draw(canvas)
        //恢复画布状态
        canvas.restore()
    }

    /**
     * 绘制子 View 时同样按圆角路径裁剪
     */
    override fun dispatchDraw(canvas: Canvas?) {
        //画布为null 则 执行父类的同样dispatchDraw(canvas) 方法
        if (canvas == null) {
            // A ViewGroup's draw calls dispatchDraw, so when the layout draws itself, its children
            // get the same clip twice. When the framework skips draw for a layout with nothing of
            // its own to draw, this override alone clips them. Resetting the shared path here does
            // not disturb the clip already applied in draw.
            super.dispatchDraw(canvas)
            return
        }
        //按当前宽高设置矩形区域
        cornerBounds[0f, 0f, this.width.toFloat()] = this.height.toFloat()
        //重置裁剪路径
        clipPath.reset()
        //按四个角的半径添加圆角矩形
        clipPath.addRoundRect(
            cornerBounds, floatArrayOf(
                tlCornerRadius, tlCornerRadius, trCornerRadius, trCornerRadius, brCornerRadius, brCornerRadius, blCornerRadius,
                blCornerRadius
            ),
            Path.Direction.CW
        )
        //保存当前画布状态，执行绘制后，使用restore恢复画布状态
        canvas.save()
        //裁剪路径，开始投入画图
        canvas.clipPath(clipPath)
        //执行父类的dispatchDraw(canvas) 方法
        super.dispatchDraw(canvas)
        //恢复画布状态
        canvas.restore()
    }
}

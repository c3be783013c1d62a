/*
 * Clips all of a text view's drawing to a rounded rectangle and can stroke that outline as a
 * border. Radii, border width and border color are read from styled attributes at construction,
 * which is also when the radii array is fixed. onLayout rebuilds the path for each new size, and
 * draw uses that path for both the clip and the border.
 */
package com.netease.cc.widget.cornerclip

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.netease.ccrecordlive.R

class CornerClipTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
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
    private val bounds = RectF()
    //四个角的圆角半径
    private val cornerRadii: FloatArray
    //裁剪的路径
    private val clipPath = Path()
    //边框宽度默认值
    private val defaultBorderWidth = 0
    //边框默认颜色：黑色
    private val defaultBorderColor = -0x1000000
    //绘制边框的画笔
    private val borderPaint = Paint()

    //边框颜色
    var borderColor = defaultBorderColor
        set(value) {
            // Equal values return early without repainting. In init, a color equal to the default
            // skips this block and reaches the paint through applyBorderPaint instead.
            if (value != field){
                field = value
                borderPaint.color = field
                //重绘
                invalidate()
            }
        }

    //边框宽度
    var borderWidth = defaultBorderWidth
        set(value) {
            // The width is in pixels. The paint is updated before invalidate so that the next draw
            // uses the new stroke.
            if (value != field){
                field = value
                //更新边框画笔
                applyBorderPaint()
                //重绘
                invalidate()
            }

        }

    init {
        //读取自定义属性
        val a = context.obtainStyledAttributes(attrs, R.styleable.CornerClipTextView)
        //使用相应的方法 获取四个角和全部的圆角度数值,如果圆角半径在四个角没有进行设置的话，分配的是以全部圆角的半径为准
        allCornerRadius = a.getDimension(R.styleable.CornerClipTextView_ctv_all_corner, 0f)
        // Each corner uses the shared radius only when its own attribute is absent. For example,
        // all at 6dp with br at 0 gives three rounded corners and a square bottom-right.
        tlCornerRadius =
            a.getDimension(R.styleable.CornerClipTextView_ctv_tl_corner, allCornerRadius)
        trCornerRadius =
            a.getDimension(R.styleable.CornerClipTextView_ctv_tr_corner, allCornerRadius)
        blCornerRadius =
            a.getDimension(R.styleable.CornerClipTextView_ctv_bl_corner, allCornerRadius)
        brCornerRadius =
            a.getDimension(R.styleable.CornerClipTextView_ctv_br_corner, allCornerRadius)
        borderWidth =
            a.getDimensionPixelSize(R.styleable.CornerClipTextView_ctv_border_width, defaultBorderWidth)
        borderColor = a.getColor(R.styleable.CornerClipTextView_ctv_border_color, defaultBorderColor)
        //使用 obtainStyledAttributes 获取方式，需要自主调用“回收”
        a.recycle()
        //圆角的对应值，也就是设置为一种 矩形【path】，带有 圆角属性的形状
        cornerRadii = floatArrayOf(
            tlCornerRadius, tlCornerRadius, trCornerRadius, trCornerRadius,
            brCornerRadius, brCornerRadius, blCornerRadius, blCornerRadius
        )
        //特定机型上改用软件绘制
        HardwareLayerHelper.applyLayerWorkaround(this)
        //更新边框画笔
        applyBorderPaint()
    }

    /**
     * 布局完成后按当前宽高生成裁剪路径
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Building the path here keeps it in step with size changes without redoing it every
        // frame. Its radii come from cornerRadii, which is copied once in init.
        super.onLayout(changed, left, top, right, bottom)
        //按当前宽高设置矩形区域
        bounds[0f, 0f, this.width.toFloat()] = this.height.toFloat()
        //重置裁剪路径
        clipPath.reset()
        //按四个角的半径添加圆角矩形
        clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW)
    }

    /**
     * 按圆角路径裁剪后绘制，需要时再画边框
     */
    override fun draw(canvas: Canvas?) {
        //画布为null 则 执行父类的同样draw(canvas) 方法
        if (canvas == null) {
            super.draw(canvas)
            return
        }
        //保存当前画布状态，执行绘制后，使用restore恢复画布状态
        canvas.save()
        //按路径裁剪
        canvas.clipPath(clipPath)
        //执行父类的draw(canvas) 方法
        super.draw(canvas)
        // The stroke is centred on the clip outline, so only about its inner half shows: a width
        // of 4 leaves roughly 2 pixels visible. It is drawn before restore so that the clip still
        // applies.
        if (borderWidth > 0) {
            canvas.drawPath(clipPath, borderPaint)
        }
        //恢复画布状态
        canvas.restore()
    }

    /**
     * 边框宽度大于0时，按当前颜色和宽度配置边框画笔
     */
    private fun applyBorderPaint() {
        // With a width of 0 the paint is left as it is, which is harmless because draw checks the
        // same condition before stroking.
        if (borderWidth > 0) {
            borderPaint.style = Paint.Style.STROKE
            borderPaint.isAntiAlias = true
            borderPaint.color = borderColor
            borderPaint.strokeWidth = borderWidth.toFloat()
        }
    }
}

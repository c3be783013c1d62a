/*
 * Base dialog that hosts one replaceable custom view inside a container found in its content
 * layout. Construction runs in a fixed order: set the subclass's layout if it gives one, look up
 * the container by id, then call onInit. Assigning customView removes the old view, adds the new
 * one and notifies the listener, and apply copies a builder's view, layout and lifecycle settings
 * onto the dialog.
 */
package com.netease.cc.cui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class CustomViewDialog(context: Context) : StyledDialog(context) {

    protected lateinit var customViewContainer: ViewGroup

    /**
     * 当前的自定义View,设置时替换容器中原有的View
     */
    protected open var customView: View? = null
        set(view) {
            customView?.let {
                this.customViewContainer.removeView(customView)
            }
            field = view
            view?.let {
                this.customViewContainer.addView(view)
                this.setViewListener?.onViewAttached(this, view)
            }
        }

    /**
     * Dialog的View类监听器
     */
    protected open var setViewListener: CustomViewListener? = null

    abstract val customViewContainerId: Int

    protected abstract val layoutId: Int?

    init {
        // Runs inside the base constructor, so a subclass's layoutId and customViewContainerId are
        // read before that subclass's own fields are initialized.
        layoutId?.let { this.setContentView(it) }
        initCustomViewContainer()
        onInit()
    }

    open fun onInit() {
    }

    private fun initCustomViewContainer() {
        this.customViewContainer =
                this.findViewById(customViewContainerId)
    }

    /**
     * 使用布局Id设置自定义View
     *
     * @param res 布局Layout的资源Id
     * @return 加载完成的View
     */
    fun setCustomViewLayout(res: Int): View {
        customView = inflateCustomView(res)
        return customView!!
    }

    fun inflateCustomView(res: Int): View {
        val inflater = LayoutInflater.from(this.context)
        // Inflating with the container as parent and attachToRoot false gives the view fitting
        // layout params without adding it; the customView setter adds it.
        val view = inflater.inflate(res, this.customViewContainer, false)
        return view

    }

    fun apply(customBuilder: CustomDialogBuilder<*, *>) {
        setViewListener = customBuilder.customViewListener
        customBuilder.customView?.let { customView = it }
        // The layout id is applied after a ready view, so if a builder sets both, the inflated
        // layout replaces that view.
        customBuilder.customLayoutId?.let(this@CustomViewDialog::setCustomViewLayout)
        customBuilder.cancelListener?.let(this@CustomViewDialog::setOnCancelListener)
        customBuilder.dismissListener?.let(this@CustomViewDialog::setOnDismissListener)
        customBuilder.canceledOnTouchOutside?.let(this@CustomViewDialog::setCanceledOnTouchOutside)
        customBuilder.cancelable?.let(this@CustomViewDialog::setCancelable)
    }


    interface CustomViewListener {

        fun onViewAttached(dialog: CustomViewDialog, view: View)

    }

}

/*
 * Base builder that stores nullable lifecycle options and listeners; create fills any option still
 * unset before handing off to the subclass's createDialog. Setters use apply and cast the builder
 * to M for chaining.
 */
package com.netease.cc.cui.dialog

import android.content.Context
import android.content.DialogInterface

@Suppress("CAST_NEVER_SUCCEEDS", "UNUSED")
abstract class DialogBuilder<out T : StyledDialog, M>(protected val context: Context) {

    var cancelable: Boolean? = null
        protected set
    var canceledOnTouchOutside: Boolean? = null
        protected set
    var cancelListener: DialogInterface.OnCancelListener? = null
        private set
    var dismissListener: DialogInterface.OnDismissListener? = null
        private set

    // Dialog Life -
    /**
     * 设置Dialog是否可取消
     *
     * @param value 是否可取消
     */
    open fun setCancelable(value: Boolean): M = apply { cancelable = value } as M

    /**
     * 是否当点击Dialog外区域的时候将会关闭弹框
     *
     * @param value 是否当点击Dialog外区域的时候将会关闭弹框
     */
    open fun setCanceledOnTouchOutside(value: Boolean): M = apply { canceledOnTouchOutside = value } as M

    /**
     * 创建Dialog实例(配置内容将会最终应用于Dialog)
     * @return Dialog实例
     */
    open fun create(): T {
        //参数默认值
        if (cancelable == null) cancelable = true
        // Both flags default to true, so a dialog built without calling the setters can be
        // cancelled and closes on a touch outside it.
        if (canceledOnTouchOutside == null) canceledOnTouchOutside = true

        return createDialog()
    }

    protected abstract fun createDialog(): T

}

/*
 * A plain AppCompatButton subclass with no added behaviour; @JvmOverloads supplies the
 * constructors that Java and XML inflation call.
 */
package com.netease.cc.cui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr)

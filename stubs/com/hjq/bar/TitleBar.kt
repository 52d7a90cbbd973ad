// Stub of the TitleBar library, which no registry serves: a back control and a title.
package com.hjq.bar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

interface OnTitleBarListener {
    /** The back control was clicked. */
    fun onLeftClick(titleBar: TitleBar)
}

class TitleBar(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val leftView = TextView(context).apply { text = "返回" }
    val titleView = TextView(context)

    init {
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /** Sets the title. */
    fun setTitle(title: CharSequence?): TitleBar {
        titleView.text = title
        return this
    }

    /**
     * Only the back control reports clicks here; the library's bar also reports title and
     * right-side clicks.
     */
    fun setOnTitleBarListener(listener: OnTitleBarListener?) {
        leftView.setOnClickListener { listener?.onLeftClick(this) }
    }
}

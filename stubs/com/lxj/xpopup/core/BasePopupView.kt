// Stub of the XPopup library, which no registry serves: a popup shown in its own Dialog.
// Only the members that its callers use, under the library's names.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

abstract class BasePopupView(context: Context?) : FrameLayout(context) {
    var dismissOnTouchOutside = true
    var dismissOnBackPressed = true

    /** The dialog window the popup is shown in. */
    var dialog: Dialog? = null

    /** The inflated impl layout. */
    lateinit var contentView: View

    lateinit var popupContentView: ViewGroup

    val isShow: Boolean
        get() = dialog?.isShowing == true

    open fun getImplLayoutId(): Int = 0

    open fun getMaxWidth(): Int = 0

    /** Called once when the content is created. */
    protected open fun onCreate() {}

    /** Called when the content is laid out, before it shows. */
    protected open fun doMeasure() {}

    /** Called on dismiss. */
    protected open fun onDismiss() {}

    protected open fun onDestroy() {}

    /**
     * The popup appears and goes without animation, unlike the library, which animates it in and
     * out.
     */
    fun show(): BasePopupView {
        if (dialog == null) {
            val popupDialog = Dialog(context)
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            popupDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog = popupDialog
            popupContentView = FrameLayout(context)
            contentView = LayoutInflater.from(context).inflate(getImplLayoutId(), popupContentView, false)
            popupContentView.addView(contentView)
            val width = if (getMaxWidth() > 0) getMaxWidth() else LayoutParams.WRAP_CONTENT
            addView(popupContentView, LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            onCreate()
            popupDialog.setContentView(this)
            popupDialog.setOnDismissListener {
                onDismiss()
                onDestroy()
            }
        }
        dialog?.setCanceledOnTouchOutside(dismissOnTouchOutside)
        dialog?.setCancelable(dismissOnBackPressed)
        doMeasure()
        dialog?.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}

open class CenterPopupView(context: Context?) : BasePopupView(context)

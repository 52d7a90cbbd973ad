// Stub of the XPopup library, which no registry serves: a popup shown in its own Dialog.
// Member names are the ones its callers use.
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
    var ᦙ: Dialog? = null

    /** The inflated impl layout. */
    lateinit var Ҵ: View

    lateinit var popupContentView: ViewGroup

    val isShow: Boolean
        get() = ᦙ?.isShowing == true

    open fun getImplLayoutId(): Int = 0

    open fun getMaxWidth(): Int = 0

    /** Called once when the content is created. */
    protected open fun ລ() {}

    /** Called when the content is laid out, before it shows. */
    protected open fun ፃ() {}

    /** Called on dismiss. */
    protected open fun Ҵ() {}

    protected open fun onDestroy() {}

    fun show(): BasePopupView {
        if (ᦙ == null) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            ᦙ = dialog
            popupContentView = FrameLayout(context)
            Ҵ = LayoutInflater.from(context).inflate(getImplLayoutId(), popupContentView, false)
            popupContentView.addView(Ҵ)
            val width = if (getMaxWidth() > 0) getMaxWidth() else LayoutParams.WRAP_CONTENT
            addView(popupContentView, LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            ລ()
            dialog.setContentView(this)
            dialog.setOnDismissListener {
                Ҵ()
                onDestroy()
            }
        }
        ᦙ?.setCanceledOnTouchOutside(dismissOnTouchOutside)
        ᦙ?.setCancelable(dismissOnBackPressed)
        ፃ()
        ᦙ?.show()
        return this
    }

    fun Ⴣ(): BasePopupView = show()

    fun dismiss() {
        ᦙ?.dismiss()
    }

    fun ࢤ() = dismiss()
}

open class CenterPopupView(context: Context?) : BasePopupView(context)

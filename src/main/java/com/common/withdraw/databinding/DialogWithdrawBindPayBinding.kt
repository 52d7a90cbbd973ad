/*
 * Holds the views of the dialog_withdraw_bind_pay layout, each found once by id when the binding
 * is built. It binds no data, and every id must exist in that layout, or construction throws.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.HandWrittenBinding
import com.common.withdraw.R

/** Binding written by hand. */
class DialogWithdrawBindPayBinding(component: DataBindingComponent?, root: View) : HandWrittenBinding(component, root) {
    val ivPayIcon: ImageView = root.findViewById(R.id.iv_pay_icon)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvMessage: TextView = root.findViewById(R.id.tv_message)
    val btnCancel: TextView = root.findViewById(R.id.btn_cancel)
    val btnConfirm: TextView = root.findViewById(R.id.btn_confirm)
}

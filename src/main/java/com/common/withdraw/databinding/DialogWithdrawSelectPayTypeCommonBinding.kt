/*
 * Holds the views of dialog_withdraw_select_pay_type_common, each looked up once at construction.
 * The two tabs and two content areas are plain fields and nothing here switches between them, so
 * the code using this binding shows or hides layoutWechat and layoutAlipay itself.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.HandWrittenBinding
import com.common.withdraw.R

/** Binding written by hand. */
class DialogWithdrawSelectPayTypeCommonBinding(component: DataBindingComponent?, root: View) : HandWrittenBinding(component, root) {
    val btnCancel: TextView = root.findViewById(R.id.btn_cancel)
    val btnConfirm: TextView = root.findViewById(R.id.btn_confirm)
    val tabWechat: TextView = root.findViewById(R.id.tab_wechat)
    val tabAlipay: TextView = root.findViewById(R.id.tab_alipay)
    val layoutWechat: View = root.findViewById(R.id.layout_wechat)
    val layoutAlipay: View = root.findViewById(R.id.layout_alipay)
}

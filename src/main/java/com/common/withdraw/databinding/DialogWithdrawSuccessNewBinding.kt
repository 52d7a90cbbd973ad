/*
 * Holds the views of dialog_withdraw_success_new, looked up once at construction: four text views
 * and two buttons. It binds no data, so the caller fills the texts, for example from the fields of
 * a WithdrawInfoBean returned by a submit.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.HandWrittenBinding
import com.common.withdraw.R

/** Binding written by hand. */
class DialogWithdrawSuccessNewBinding(component: DataBindingComponent?, root: View) : HandWrittenBinding(component, root) {
    val tvMoney: TextView = root.findViewById(R.id.tv_money)
    val tvPayType: TextView = root.findViewById(R.id.tv_pay_type)
    val tvTaskDesc: TextView = root.findViewById(R.id.tv_task_desc)
    val tvSubtitle: TextView = root.findViewById(R.id.tv_subtitle)
    val btnCancel: TextView = root.findViewById(R.id.btn_cancel)
    val btnConfirm: TextView = root.findViewById(R.id.btn_confirm)
}

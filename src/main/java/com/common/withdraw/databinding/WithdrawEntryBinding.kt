/*
 * Holds the views shared by dialog_withdraw_entry and fragment_withdraw, since the mapper binds
 * both layouts to this class. Both fragments set tvMoney and the two click listeners themselves.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.HandWrittenBinding
import com.common.withdraw.R

/** Binding written by hand. */
class WithdrawEntryBinding(component: DataBindingComponent?, root: View) : HandWrittenBinding(component, root) {
    val tvMoney: TextView = root.findViewById(R.id.tv_money)
    val btnWithdraw: TextView = root.findViewById(R.id.btn_withdraw)
    val btnClose: TextView = root.findViewById(R.id.btn_close)
}

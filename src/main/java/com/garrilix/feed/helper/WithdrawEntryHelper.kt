/*
 * Shows the withdraw dialog through one shared instance got from getInstance. showWithdraw builds
 * a WithdrawDialogFragment from the money and the two counts, and forwards its dismiss to
 * onDismiss.
 */
package com.garrilix.feed.helper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.common.withdraw.tixian.WithdrawDialogFragment

class WithdrawEntryHelper private constructor() {

    /** Shows the withdraw dialog over [fragment]; [onDismiss] runs when it is closed. */
    fun showWithdraw(
        activity: FragmentActivity,
        fragment: Fragment,
        money: Double,
        totalNum: Int,
        lqNum: Int,
        onDismiss: () -> Unit
    ) {
        val dialog = WithdrawDialogFragment.newInstance(money, totalNum, lqNum)
        dialog.setDismissListener { onDismiss() }
        // The child fragment manager ties the dialog to that fragment rather than to the activity.
        dialog.show(fragment.childFragmentManager, "withdraw")
    }

    companion object {
        private val instance = WithdrawEntryHelper()

        @JvmStatic
        fun getInstance(): WithdrawEntryHelper = instance
    }
}

package com.garrilix.feed.helper

/** Placeholder until the withdraw entry (issue 4) is merged. */
class WithdrawEntryHelper private constructor() {
    fun showWithdraw(activity: androidx.fragment.app.FragmentActivity, fragment: androidx.fragment.app.Fragment, money: Double, totalNum: Int, lqNum: Int, onDismiss: () -> Unit) {}

    companion object {
        private val instance = WithdrawEntryHelper()

        @JvmStatic
        fun getInstance(): WithdrawEntryHelper = instance
    }
}

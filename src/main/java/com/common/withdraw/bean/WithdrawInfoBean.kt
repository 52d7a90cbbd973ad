package com.common.withdraw.bean

/** What the server says of one withdrawal: the amount, its checks and, after submit, the result. */
data class WithdrawInfoBean(
    val money: Double = 0.0,
    val txType: Int = 2,
    val isBig: Boolean = false,
    val bigVerifyContent: String? = null,
    val tipType: Int = -1,
    val bound: Boolean = false,
    val needAd: Boolean = false,
    val balance: Double = 0.0,
    val withdrawNum: Int = 0,
    val successDialogType: Int = 0,
    val taskDesc: String? = null,
    val subtitle: String? = null,
)

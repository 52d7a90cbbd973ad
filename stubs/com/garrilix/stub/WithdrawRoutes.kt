// Backend stand-in, withdraw part: balance and withdraw count, pay bindings, big-amount check,
// whether an ad must be watched first, and submit.
package com.garrilix.stub

import java.math.BigDecimal

private const val MIN_MONEY = "0.30"
private const val BIG_MONEY = "10"
private const val MAX_WITHDRAW_NUM = 3

fun BackendServer.withdrawRoutes() {
    fun check(params: Map<String, String>): Map<String, Any> {
        val amount = BigDecimal(params["money"] ?: "0")
        val txType = params["tx_type"]?.toInt() ?: 2
        val isBig = amount >= BigDecimal(BIG_MONEY)
        return mapOf(
            "money" to amount, "txType" to txType, "isBig" to isBig,
            "bigVerifyContent" to if (isBig) "本次提现<font color='#FF4D4F'>${amount}元</font>，需验证本机后到账" else "",
            "tipType" to when {
                amount < BigDecimal(MIN_MONEY) || amount > money -> 0
                withdrawNum >= MAX_WITHDRAW_NUM -> 1
                else -> -1
            },
            "bound" to boundPayTypes.contains(txType),
            "needAd" to (withdrawNum > 0),
            "balance" to money, "withdrawNum" to withdrawNum,
        )
    }

    route("withdraw/check") { check(it) }
    route("withdraw/bind") {
        boundPayTypes.add(it["tx_type"]?.toInt() ?: 2)
        check(it)
    }
    route("withdraw/submit") { params ->
        val info = check(params)
        if (info["tipType"] != -1) throw BackendServer.Failure(1, "提现条件不满足")
        if (info["bound"] != true) throw BackendServer.Failure(2, "未绑定收款账号")
        money -= info["money"] as BigDecimal
        withdrawNum++
        val left = MAX_WITHDRAW_NUM - withdrawNum
        info + mapOf(
            "balance" to money, "withdrawNum" to withdrawNum,
            "successDialogType" to if (left > 0) 1 else 0,
            "taskDesc" to "今日还可提现${left}次",
            "subtitle" to "已提现${withdrawNum}次，余额${money}元",
        )
    }
}

/*
 * Runs a withdrawal as a chain of server calls and posts each outcome to LiveData for the screens
 * to act on. Every call goes through call, and every successful check stores the server's answer
 * in withdrawInfo. verifyWithdraw, bindPay and submitWithdraw then read that stored answer, so a
 * check must succeed before they do anything useful. A successful bind re-runs verifyWithdraw, and
 * a successful submit clears the stored answer and the verified flag, as clear does. Api answers
 * on the main thread, so the callbacks can set LiveData values directly.
 */
package com.common.withdraw.tixian

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.common.withdraw.bean.WithdrawInfoBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.Api

/**
 * The withdraw flow: check, verify (pay binding and ad), then submit, each asked of the server.
 */
class WithdrawBaseViewModel : ViewModel() {
    val withdrawInfoLiveData = MutableLiveData<WithdrawInfoBean>()
    val withdrawTipLiveData = MutableLiveData<Int>()
    val verifyRequiredLiveData = MutableLiveData<Boolean>()
    val adTriggerLiveData = MutableLiveData<Boolean>()
    val payBindLiveData = MutableLiveData<Int>()
    val bigVerifyLiveData = MutableLiveData<Boolean>()
    val emptyObserve = MutableLiveData<Boolean>()
    val withdrawSuccess = MutableLiveData<WithdrawInfoBean>()
    var successDialogType = 0
    var withdrawType = 0

    private var withdrawInfo: WithdrawInfoBean? = null
    private var verified = false

    /** The flow keeps no activity: its messages go through ToastHelper. */
    fun attachActivity(activity: Activity) {}

    fun getWithdrawInfo(): WithdrawInfoBean? = withdrawInfo

    fun isVerify(): Boolean = verified

    fun setVerify(verify: Boolean) {
        verified = verify
    }

    /**
     * A failure never reaches onSuccess: the error goes to a toast, so a failed step leaves every
     * LiveData and stored field as it was.
     */
    private fun call(path: String, params: Map<String, Any?>, onSuccess: (WithdrawInfoBean) -> Unit) {
        Api.request(path, params, WithdrawInfoBean::class.java) { data, error ->
            if (data != null) onSuccess(data) else ToastHelper.show(error)
        }
    }

    private fun check(money: Double?, txType: Int?, onChecked: (WithdrawInfoBean) -> Unit) {
        call("withdraw/check", mapOf("money" to money, "tx_type" to txType)) {
            withdrawInfo = it
            // For example, a check that answers isBig true sets withdrawType to 1; any other
            // answer sets 0.
            withdrawType = if (it.isBig) 1 else 0
            // Posted on every check, including the ones inside startWithdraw and verifyWithdraw,
            // so an observer sees the balance of each answer.
            withdrawInfoLiveData.value = it
            onChecked(it)
        }
    }

    /** The balance and withdraw count, without withdrawing. */
    fun requestInfo() = check(null, null) {}

    /** Starts withdrawing money by txType (1 WeChat, 2 Alipay). */
    fun startWithdraw(money: Double, txType: Int) = check(money, txType) {
        // A tipType of 0 or more means the server wants a tip shown instead of going on. A
        // negative value, such as the bean's default -1, asks for verification.
        if (it.tipType >= 0) withdrawTipLiveData.value = it.tipType else verifyRequiredLiveData.value = true
    }

    /** Asks again whether the pay type is bound and whether an ad comes first. */
    fun verifyWithdraw() {
        // With no stored check there is nothing to verify, so the call does nothing.
        val info = withdrawInfo ?: return
        check(info.money, info.txType) {
            // The order decides which step comes first: a tip stops the flow before the bind
            // check, an unbound pay type is handled before any ad, and only a bound answer that
            // needs no ad reaches continueWithdraw.
            when {
                it.tipType >= 0 -> withdrawTipLiveData.value = it.tipType
                !it.bound -> payBindLiveData.value = it.txType
                it.needAd -> adTriggerLiveData.value = true
                else -> continueWithdraw(it)
            }
        }
    }

    fun continueWithdraw(info: WithdrawInfoBean?) {
        info ?: return
        // This only signals the next step; the submit itself waits until a caller uses
        // submitWithdraw or submitBigWithdraw.
        bigVerifyLiveData.value = true
    }

    fun submitWithdraw() = submitWithdraw(withdrawInfo)

    fun submitWithdraw(info: WithdrawInfoBean?) = submit(info, false)

    fun submitBigWithdraw(info: WithdrawInfoBean?) = submit(info, true)

    private fun submit(info: WithdrawInfoBean?, big: Boolean) {
        info ?: return
        // The big flag tells the server which path was taken. For example, money 1.5 with tx_type
        // 2 sends money=1.5, tx_type=2 and big=false.
        call("withdraw/submit", mapOf("money" to info.money, "tx_type" to info.txType, "big" to big)) {
            // Because the stored answer is cleared here, a second submitWithdraw() without a new
            // check does nothing.
            withdrawInfo = null
            verified = false
            // Copied before withdrawSuccess is posted, so observers can read it inside their
            // callback.
            successDialogType = it.successDialogType
            withdrawSuccess.value = it
        }
    }

    private fun bind(txType: Int) {
        // A successful bind goes straight back to verifyWithdraw, so the flow resumes with a fresh
        // check.
        call("withdraw/bind", mapOf("tx_type" to txType)) { verifyWithdraw() }
    }

    /**
     * Uses the stored check's pay type, or 2 when no check is stored.
     */
    fun bindPay() = bind(withdrawInfo?.txType ?: 2)

    fun bindWechat() = bind(1)

    fun bindAlipay() = bind(2)

    fun cancelPayBind() = clear()

    fun clear() {
        withdrawInfo = null
        verified = false
    }
}

/*
 * Lets the user pick one of two payout types in a centered popup before withdrawing. The two tab
 * click handlers keep payType, the tabs' selected states and the visible panel in step. Confirm
 * dismisses and then reports the choice through callback as 1 or 2. Cancel reports 0, so the
 * caller gets 0 for no choice and 1 or 2 for a pick.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.View
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSelectPayTypeCommonBinding
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class WithdrawSelectPayTypeDialog(
    activity: Activity,
    amount: Double,
    private val callback: (Int) -> Unit
) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_select_pay_type_common
    }

    /**
     * Starts at 2 to match the tab state onCreate sets up. On confirm, any value other than 2 is
     * reported as 1.
     */
    var payType: Int = 2//0-未选择 1-微信 2-支付宝

    private fun onCancelClick(v: View) {
        dismiss()
        callback.invoke(0)
    }

    /**
     * The handlers take the binding from onCreate's listener closures because it is not kept in a
     * field; each one updates payType, both tabs and both panels together.
     */
    private fun onAlipayTabClick(binding: DialogWithdrawSelectPayTypeCommonBinding, v: View) {
        payType = 2
        binding.tabAlipay.isSelected = true
        binding.tabWechat.isSelected = false
        binding.layoutAlipay.visibility = View.VISIBLE
        binding.layoutWechat.visibility = View.GONE
    }

    private fun onWechatTabClick(binding: DialogWithdrawSelectPayTypeCommonBinding, v: View) {
        payType = 1
        binding.tabWechat.isSelected = true
        binding.tabAlipay.isSelected = false
        binding.layoutWechat.visibility = View.VISIBLE
        binding.layoutAlipay.visibility = View.GONE
    }

    override fun onCreate() {
        super.onCreate()
        val binding = DataBindingUtil.bind<DialogWithdrawSelectPayTypeCommonBinding>(contentView)
        // After the three select calls the type-2 tab ends selected and the other not, which
        // matches payType's initial 2 and the panel made visible next.
        binding?.let { b ->
            b.btnCancel.setOnClickListener(::onCancelClick)
            b.tabWechat.setSelected(true)
            b.tabAlipay.setSelected(true)
            b.tabWechat.setSelected(false)
            b.layoutAlipay.visibility = VISIBLE
            b.tabWechat.setOnClickListener {
                onWechatTabClick(b, it)
            }
            b.tabAlipay.setOnClickListener {
                onAlipayTabClick(b, it)
            }

            b.btnConfirm.setOnClickListener(::onConfirmClick)
        }
    }

    private fun onConfirmClick(v: View) {
        if (payType == 2) {
            dismiss()
            callback.invoke(2)
        } else {
            dismiss()
            callback.invoke(1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("xiaoming", "onDestroy---")
    }

    override fun onDismiss() {
        super.onDismiss()
        Log.e("xiaoming", "onDismiss---")
    }

    // 空实现
    fun setChecked(checked: Boolean) {}
}

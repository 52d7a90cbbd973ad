/*
 * Shows a centered popup saying a payout failed because the account type is not yet bound, with
 * icon, title and message chosen by payType. The two buttons report back differently. Confirm
 * passes payType back through callback and closes the popup. Cancel runs only the optional
 * dismissCallback and closes, so the caller learns which button was pressed by which function
 * runs.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawBindPayBinding
import com.garrilix.common.app.ApplicationHolder
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtils

@SuppressLint("ViewConstructor")
class PayBindDialog(
    activity: Activity,
    private val payType: Int,//0-未选择 1-微信 2-支付宝
    private val callback: (Int) -> Unit,
    private val dismissCallback: (() -> Unit)? = null
) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_bind_pay
    }

    /**
     * The popup may be as wide as the whole screen, measured from the application context rather
     * than the activity.
     */
    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(ApplicationHolder.application)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        val binding = DataBindingUtil.bind<DialogWithdrawBindPayBinding>(contentView)
        // payType 2 picks one icon and name, and every other value, including 0, falls into the
        // other branch. If binding returns null, no listener is set and neither callback can ever
        // fire.
        binding?.let { b ->
            b.ivPayIcon.setImageResource(if (payType == 2) R.mipmap.withdraw_zfb else R.mipmap.withdraw_wx)
            b.tvTitle.text = "${if (payType == 2) "支付宝" else "微信"}打款失败"
            b.tvMessage.text = "你的账号当前还未绑定${if (payType == 2) "支付宝" else "微信"} \n绑定成功后方可提现～"
            b.btnCancel.setOnClickListener(::onCancelClick)
            b.btnConfirm.setOnClickListener(::onConfirmClick)
        }
    }

    private fun onCancelClick(v: View) {
        dismissCallback?.invoke()
        dismiss()
    }

    private fun onConfirmClick(v: View) {
        callback.invoke(payType)
        dismiss()
    }
}

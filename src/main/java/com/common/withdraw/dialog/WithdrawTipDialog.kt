/*
 * Tells the user why a withdrawal cannot go ahead, taking title and message from tipType: 0
 * selects one reason and any other value the other. onCreate dims the backdrop and wires the
 * buttons, and doMeasure stretches the content taller than the screen. Both buttons close the
 * popup and then report 0 through callback, so the caller cannot tell them apart.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawTipBinding
import com.garrilix.common.app.ApplicationHolder
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtils

@SuppressLint("ViewConstructor")
class WithdrawTipDialog(
    activity: Activity,
    private val tipType: Int,// 0-红包余额不足 其他-提现次数不足
    private val callback: (Int) -> Unit
) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_tip
    }

    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(ApplicationHolder.application)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        // When the popup has a backing dialog, its window attributes are read, changed and written
        // back with setAttributes so the dim amount takes effect alongside FLAG_DIM_BEHIND.
        val popupDialog = dialog
        if (popupDialog != null) {
            val attributes = popupDialog.window?.attributes!!
            attributes.dimAmount = 0.7f // 0.0f表示全透明，1.0f表示不透明
            popupDialog.window?.attributes = attributes
            popupDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        val binding = DataBindingUtil.bind<DialogWithdrawTipBinding>(contentView)
        // If binding returns null, no listener is set, so neither button can close the popup or
        // fire callback.
        binding?.let { b ->
            b.tvTitle.text = if (tipType == 0) "账户红包余额不足" else "可提现次数不足"
            b.tvMessage.text = if (tipType == 0) "赚更多红包再来提现吧~" else "今日“极速提现”提现次数已\n用完，明日再来提现吧~"
            b.btnCancel.setOnClickListener { onCancelClick(it) }
            b.btnConfirm.setOnClickListener { onConfirmClick(it) }
        }
    }

    private fun onCancelClick(v: View) {
        dismiss()
        callback.invoke(0)
    }

    private fun onConfirmClick(v: View) {
        dismiss()
        callback.invoke(0)
    }

    protected override fun doMeasure() {
        super.doMeasure()
        // 内容高度为屏幕高度再加100像素
        val layoutParams: ViewGroup.LayoutParams = popupContentView.getLayoutParams()
        // Example: on a screen 2400 pixels high, the content height becomes 2500 pixels.
        layoutParams.height =
            ScreenUtils.getScreenHeight(ApplicationHolder.application) + 100
        popupContentView.setLayoutParams(layoutParams)
    }
}

/*
 * Shows the result of a submitted withdrawal: the credited amount, an icon for the payout type and
 * a newly granted withdraw task. The public constructor fills the fields before the popup builds
 * its view, and onCreate reads them to fill the layout. The companion show builds the popup from a
 * WithdrawInfoBean and opens WithdrawTaskDialog with the same task text when confirm reports 1.
 * doMeasure stretches the content taller than the screen.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.bean.WithdrawInfoBean
import com.common.withdraw.databinding.DialogWithdrawSuccessNewBinding
import com.garrilix.common.app.ApplicationHolder
import com.garrilix.feed.ui.dialog.WithdrawTaskDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtils

@SuppressLint("ViewConstructor")
class WithdrawSuccessNewDialog : CenterPopupView {

    /**
     * Written only by the public constructor and read in onCreate; the protected no-argument
     * constructor leaves them at these defaults.
     */
    private var amount: Float = 0f
    private var taskDesc: String? = null
    private var subtitle: String? = null
    private var callback: ((Int) -> Unit)? = null
    private var payType: Int = 0

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_success_new
    }

    override fun getMaxWidth(): Int {
        return ScreenUtils.getScreenWidth(ApplicationHolder.application)
    }

    /**
     * Dismiss is requested before the callback runs, so a popup opened from the callback, as show
     * does, is requested after this one starts closing.
     */
    private fun onConfirmClick(v: View) {
        dismiss()
        callback!!.invoke(1)
    }

    private fun onCancelClick(v: View) {
        dismiss()
        callback!!.invoke(0)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // Dims what lies behind the popup's window at 0.7 on a 0 to 1 scale. The attributes are
        // written back with setAttributes so the window applies the change. This step is skipped
        // when there is no backing dialog.
        val popupDialog = dialog
        if (popupDialog != null) {
            val attributes = popupDialog.window?.attributes!!
            attributes.dimAmount = 0.7f
            popupDialog.window?.attributes = attributes
            popupDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }


        val binding = DataBindingUtil.bind<DialogWithdrawSuccessNewBinding>(contentView)

        binding?.let { b ->
            Log.e("xiaoming", "moneyTv:${b.tvMoney}")
            // Uses Float's string form, so 12.5f shows as +12.5 and 3f shows as +3.0.
            b.tvMoney.setText("+${amount}")
            b.tvPayType.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (payType == 2) R.mipmap.icon_success_zfb else R.mipmap.icon_success_wx,
                0,
                0,
                0
            )
            // Html.fromHtml turns the br tag into a line break. A null taskDesc is interpolated as
            // the literal text null.
            b.tvTaskDesc.text = Html.fromHtml("收到一个新的提现任务<br>${taskDesc}")
            b.tvSubtitle.text = subtitle
            b.btnCancel.setOnClickListener { onCancelClick(it) }
            b.btnConfirm.setOnClickListener { onConfirmClick(it) }
        }
    }

    protected constructor() : super(null)

    constructor(
        activity: Activity,
        amount: Float,
        payType: Int,
        taskDesc: String?,
        subtitle: String?,
        callback: (Int) -> Unit
    ) : super(activity) {
        this.amount = amount
        this.payType = payType
        this.taskDesc = taskDesc
        this.subtitle = subtitle
        this.callback = callback
    }

    companion object {
        /** Shows a submitted withdrawal and the new withdraw task it brings. */
        fun show(activity: Activity, info: WithdrawInfoBean) {
            XPopup.Builder(activity).asCustom(
                WithdrawSuccessNewDialog(activity, info.money.toFloat(), info.txType, info.taskDesc, info.subtitle) {
                    // Only confirm, which reports 1, opens the task dialog; cancel reports 0 and
                    // nothing more happens.
                    if (it == 1) XPopup.Builder(activity).asCustom(WithdrawTaskDialog(activity, info.taskDesc)).show()
                }
            ).show()
        }
    }

    override fun doMeasure() {
        super.doMeasure()
        // 内容高度为屏幕高度再加100像素
        val layoutParams: ViewGroup.LayoutParams = popupContentView.getLayoutParams()
        layoutParams.height =
            ScreenUtils.getScreenHeight(ApplicationHolder.application) + 100
        popupContentView.setLayoutParams(layoutParams)
    }
}

// Stand-in for the ad SDK's withdraw ("ATM") ad dialog, which is not rebuilt here: a plain dialog
// naming the amount; closing it runs the close listener.
package com.common.withdraw.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class AtmWithDrawADDialogFragment : DialogFragment() {
    private var onClose: (() -> Unit)? = null
    private var text = ""

    val isDialogShowing: Boolean
        get() = dialog?.isShowing == true

    fun showAd(manager: FragmentManager, tag: String, nowMoney: String, isAlipay: Boolean) {
        text = "看完广告，${nowMoney}元即提现到${if (isAlipay) "支付宝" else "微信"}\n点击关闭"
        show(manager, tag)
    }

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.setContentView(TextView(requireContext()).apply {
            this.text = this@AtmWithDrawADDialogFragment.text
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            setOnClickListener { dismiss() }
        })
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClose?.invoke()
    }

    companion object {
        @JvmStatic
        fun newInstance() = AtmWithDrawADDialogFragment()
    }
}

/*
 * Runs one lottery draw in a dialog. The draw button asks the lottery endpoint, and the answer,
 * parsed into Result, carries the money won. On success the dialog text changes to the paid amount
 * and a NineLotteryResultDialog shows the prize. The callback runs at once, not when the user
 * takes the prize. Taking the prize also dismisses this fragment.
 */
package com.garrilix.feed.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.Api
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.dialog.setTexts
import com.garrilix.feed.ui.dialog.NineLotteryResultDialog
import com.lxj.xpopup.XPopup

/** The cash task's lottery: one draw, whose prize the server decides and pays. */
class NineLotteryFragment : DialogFragment() {
    class Result(val money: String? = null)

    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    fun showDialog(fragmentManager: FragmentManager) = show(fragmentManager, "NineLotteryFragment")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_chat_group, container, false)
        view.setTexts("九宫格抽奖", "完成任务，抽现金打款", "关闭", "抽奖")
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        val draw = view.findViewById<View>(R.id.btn_confirm)
        draw.setOnClickListener {
            // The button is disabled while the request runs, so taps cannot send a second draw. It
            // is re-enabled only on failure, so a successful draw leaves it off.
            draw.isEnabled = false
            Api.request("chat_group/lottery", emptyMap(), Result::class.java) { result, error ->
                if (result == null) {
                    draw.isEnabled = true
                    ToastHelper.show(error)
                    return@request
                }
                // This text uses money as it is, so a null money reads null here while the result
                // popup shows 0.
                view.setTexts("九宫格抽奖", "抽中${result.money}元，已打款到余额", "关闭", null)
                XPopup.Builder(requireActivity())
                    .asCustom(NineLotteryResultDialog(requireActivity(), result.money ?: "0") { dismiss() }).show()
                callback?.invoke()
            }
        }
        return view
    }

    companion object {
        fun newInstance() = NineLotteryFragment()
    }
}

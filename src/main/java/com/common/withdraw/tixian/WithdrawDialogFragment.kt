/*
 * Dialog fragment that shows a balance and withdraw-task progress taken from its arguments and
 * lets the user start a withdrawal. The withdraw button opens the pay-type picker, and the chosen
 * type goes to WithdrawBaseViewModel.startWithdraw. The fragment then observes the view model's
 * tip and success LiveData. requireArguments throws if the fragment was not created through
 * newInstance.
 */
package com.common.withdraw.tixian

import android.os.Bundle
import androidx.core.os.bundleOf
import com.common.withdraw.R
import com.common.withdraw.databinding.WithdrawEntryBinding
import com.common.withdraw.dialog.WithdrawSelectPayTypeDialog
import com.common.withdraw.dialog.WithdrawTipDialog
import com.lxj.xpopup.XPopup

/**
 * The withdraw dialog: the balance and a withdraw button that starts the flow.
 */
class WithdrawDialogFragment : BaseWithdrawDialogFragment<WithdrawBaseViewModel, WithdrawEntryBinding>() {

    private var money = 0.0

    override fun layoutId(): Int = R.layout.dialog_withdraw_entry

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val args = requireArguments()
        // A missing money argument reads as 0.0.
        money = args.getDouble("money")
        showMoney()
        mDatabind.btnWithdraw.setOnClickListener {
            val activity = requireActivity()
            // A pay type of 0 starts nothing; any other value withdraws the amount currently held
            // in money.
            XPopup.Builder(activity).asCustom(WithdrawSelectPayTypeDialog(activity, money) { payType ->
                if (payType != 0) mViewModel.startWithdraw(money, payType)
            }).show()
        }
        mDatabind.btnClose.setOnClickListener { dismiss() }
    }

    private fun showMoney() {
        val args = requireArguments()
        // For example, money 1.5, lq_num 2 and total_num 5 show a balance of 1.5 and a task count
        // of 2/5.
        mDatabind.tvMoney.text = "余额 ${money}元\n红包提现任务 ${args.getInt("lq_num")}/${args.getInt("total_num")}"
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.withdrawTipLiveData.observe(this) {
            XPopup.Builder(requireActivity()).asCustom(WithdrawTipDialog(requireActivity(), it) {}).show()
        }
        mViewModel.withdrawSuccess.observe(this) {
            // The server's new balance replaces the argument value, so the next withdrawal uses
            // it.
            money = it.balance
            showMoney()
        }
    }

    companion object {
        fun newInstance(money: Double, totalNum: Int, lqNum: Int) = WithdrawDialogFragment().apply {
            arguments = bundleOf("money" to money, "total_num" to totalNum, "lq_num" to lqNum)
        }
    }
}

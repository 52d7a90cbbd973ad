/*
 * Full-page withdraw screen that keeps its balance label in step with WithdrawBaseViewModel.
 * initData asks for the balance, and each check answer and each successful submit rewrites the
 * label. The withdraw button starts the flow with the balance from the latest check answer.
 */
package com.common.withdraw.tixian

import android.os.Bundle
import com.common.withdraw.R
import com.common.withdraw.databinding.WithdrawEntryBinding
import com.common.withdraw.dialog.WithdrawSelectPayTypeDialog
import com.common.withdraw.dialog.WithdrawSuccessNewDialog
import com.lxj.xpopup.XPopup

/**
 * The withdraw page: the balance and a withdraw button that starts the flow.
 */
class WithdrawFragment : WithdrawBaseFragment<WithdrawBaseViewModel, WithdrawEntryBinding>() {

    override fun layoutId(): Int = R.layout.fragment_withdraw

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mDatabind.btnWithdraw.setOnClickListener {
            // Until the first check answers there is no balance, so a click does nothing.
            val money = mViewModel.withdrawInfoLiveData.value?.balance ?: return@setOnClickListener
            XPopup.Builder(mActivity).asCustom(WithdrawSelectPayTypeDialog(mActivity, money) { payType ->
                if (payType != 0) mViewModel.startWithdraw(money, payType)
            }).show()
        }
        mDatabind.btnClose.setOnClickListener { mActivity.finish() }
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.withdrawInfoLiveData.observe(this) {
            mDatabind.tvMoney.text = "余额 ${it.balance}元"
        }
        mViewModel.withdrawSuccess.observe(this) {
            mDatabind.tvMoney.text = "余额 ${it.balance}元"
            // Only successDialogType 1 shows the success dialog; any other value just updates the
            // balance.
            if (mViewModel.successDialogType == 1) WithdrawSuccessNewDialog.show(mActivity, it)
        }
    }

    override fun initData() {
        mViewModel.requestInfo()
    }
}

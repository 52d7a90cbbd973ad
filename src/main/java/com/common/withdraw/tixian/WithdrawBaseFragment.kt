/*
 * Runs the withdrawal screen's front end: it watches view-model LiveData streams and answers each
 * with a dialog, a permission request, an ad or a direct view-model call. A large withdrawal that
 * is not yet verified first shows a verify dialog. That dialog then leads either to the
 * phone-state permission step, which ends in verifyWithdraw, or straight to submitWithdraw. The ad
 * path runs from the ATM ad dialog to an interstitial on close, then to a DialogResultEvent with
 * code 999, which calls continueWithdraw. initView must run before any observer fires, because it
 * registers both the EventBus subscriber and the permission launcher.
 */
package com.common.withdraw.tixian

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding

import com.common.withdraw.R
import com.common.withdraw.dialog.AtmWithDrawADDialogFragment
import com.common.withdraw.dialog.PayBindDialog
import com.common.withdraw.dialog.WithdrawTipDialog
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.dialog.ConfirmDialog
import com.garrilix.common.event.DialogResultEvent
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

import com.garrilix.mvvm.base.BaseVmDbFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AdConfig
import unnamed.AdRequest
import unnamed.AdRequestCallback

open class WithdrawBaseFragment<VM : WithdrawBaseViewModel, DB : ViewDataBinding> :
    BaseVmDbFragment<VM, DB>() {
    /**
     * Created lazily and then reused, so the isDialogShowing check can stop a second show while
     * one is visible.
     */
    private var atmDialogFragment: AtmWithDrawADDialogFragment? = null
    /**
     * Fetched once through getInstance on the first interstitial and kept for later calls.
     */
    private var interstitialPresenter: BestInterFullRewardAdPresenter? = null
    /**
     * Null until initView registers it; before that, requestPhonePermission ends without prompting
     * or verifying.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    override fun layoutId(): Int = 0

    override fun initView(savedInstanceState: Bundle?) {
        mViewModel.attachActivity(requireActivity())
        // EventBus throws if the same subscriber is registered twice, so a repeated initView call
        // must not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The callback ignores the grant result, so verifyWithdraw runs whether the user allows or
        // denies the permission.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            mViewModel.verifyWithdraw()
        }
    }

    override fun createObserver() {
        Log.e("zhangsan","base-createObserver")
        mViewModel.withdrawInfoLiveData.observe(this) {
        }
        mViewModel.withdrawTipLiveData.observe(this) {
            showWithdrawTipDialog(it)
        }
        // Source 1 makes the verify button call requestPhonePermission again, so this path rejoins
        // the permission step after verification.
        mViewModel.verifyRequiredLiveData.observe(this) {
            val info = mViewModel.getWithdrawInfo()
            if (info != null && info.isBig && !mViewModel.isVerify()) {
                showVerifyDialog(info.bigVerifyContent!!, 1)
                return@observe
            }
            requestPhonePermission()
        }
        mViewModel.adTriggerLiveData.observe(this) {
            showAtmAdDialog(
                mViewModel.getWithdrawInfo()?.money.toString(),
                mViewModel.getWithdrawInfo()?.txType!!
            )
        }
        mViewModel.payBindLiveData.observe(this) {
            showPayBindDialog(
                it
            )
        }
        // Same large-withdrawal check as above, but source 0 routes the verify button to
        // submitWithdraw instead of the permission step.
        mViewModel.bigVerifyLiveData.observe(this) {
            val bean = mViewModel.getWithdrawInfo()
            if (bean != null && bean.isBig && !mViewModel.isVerify()) {
                showVerifyDialog(
                    mViewModel.getWithdrawInfo()?.bigVerifyContent!!,
                    0
                )
                return@observe
            }
            mViewModel.submitWithdraw()
        }
    }

    // 999 is the result code passed to showInterstitialAd after the ATM ad dialog closes
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(event: DialogResultEvent?) {
        // Matches the code passed to showInterstitialAd when the ATM ad dialog closes, so other
        // dialog results are ignored.
        if (event?.resultCode == 999) {
            mViewModel.continueWithdraw(mViewModel.getWithdrawInfo())
        }
    }

    override fun lazyLoadData() {
    }

    override fun initData() {

    }

    override fun onDestroyView() {

        super.onDestroyView()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this)
        mViewModel.clear()
    }

    /**
     * Checks only READ_PHONE_STATE. If it is already granted, verifyWithdraw runs at once;
     * otherwise the launcher asks and its callback verifies.
     */
    private fun requestPhonePermission() {
        val activity = activity ?: return
        val needed = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.e("zhangsan", "授权..")
            needed.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (needed.size == 0) {
            Log.e("zhangsan", "校验..")
            mViewModel.verifyWithdraw()
            return
        }
        permissionLauncher?.launch(needed.toTypedArray())
    }

    private fun showAtmAdDialog(nowMoney: String, txType: Int) {

        // With ads disabled no dialog or interstitial is shown; the withdrawal continues at once.
        if (!AdConfig.isEnabled()) {
            mViewModel.continueWithdraw(mViewModel.getWithdrawInfo())
            return
        }

        if (atmDialogFragment == null) {
            atmDialogFragment = AtmWithDrawADDialogFragment.newInstance()
        }
        if (atmDialogFragment != null && !atmDialogFragment!!.isDialogShowing) {
            atmDialogFragment?.showAd(
                childFragmentManager,
                javaClass.simpleName,
                nowMoney,
                txType == 2
            )
        }
        // Set on every call, replacing any earlier listener on the reused dialog instance.
        atmDialogFragment?.setOnCloseListener {
            showInterstitialAd(requireActivity(), 999)
        }
    }

    /**
     * Pay types 1 and 2 both lead to bindPay; any other value, for example 0, cancels binding.
     */
    fun showPayBindDialog(txType: Int) {
        val activity = activity ?: return
        val popupView = XPopup.Builder(activity)
            .asCustom(
                PayBindDialog(activity, txType, { payType ->
                    if (payType == 1 || payType == 2) {
                        mViewModel.bindPay()
                    } else {
                        mViewModel.cancelPayBind()
                    }
                })
            )
        popupView.show()
    }

    /**
     * setVerify(true) runs as soon as the dialog is shown. It is not tied to the button, so
     * closing with the X still marks the user as verified, and the next large-withdrawal check
     * skips the dialog.
     */
    open fun showVerifyDialog(verifyContent: String, source: Int) {
        val verifyDialog = ConfirmDialog(activity, true)
        verifyDialog.setCanceledOnTouchOutside(true)
        val verifyView: View = View.inflate(activity,  R.layout.dialog_withdraw_verify, null)
        val tvMsg = verifyView.findViewById<TextView>(R.id.tv_msg)
        val verifyBtn = verifyView.findViewById<TextView>(R.id.verify_btn)
        val closeIv = verifyView.findViewById<ImageView>(R.id.closeIv)
        // With empty content the message view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(verifyContent)) {
            tvMsg.text = Html.fromHtml(verifyContent)
        }
        verifyBtn.setOnClickListener {
            verifyDialog.dismiss()
            if (source == 0) {
                mViewModel.submitWithdraw()
            } else {
                requestPhonePermission()
            }
        }
        closeIv.setOnClickListener {
            verifyDialog.dismiss()
        }
        verifyDialog.setView(verifyView)
        if (!verifyDialog.isShowing) {
            verifyDialog.show()
        }
        mViewModel.setVerify(true)
    }

    /**
     * The resultCode is handed to the request through configure; from the ATM dialog it is 999.
     */
    fun showInterstitialAd(activity: Activity, resultCode: Int) {
        if (interstitialPresenter == null) {
            interstitialPresenter = BestInterFullRewardAdPresenter.getInstance(activity)
        }
        val adRequest = AdRequest(activity, 5000)
        adRequest.configure(resultCode, "", "")
        adRequest.setListener(null)
        interstitialPresenter?.showAd(
            activity,
            adRequest.adUnitId,
            AdRequestCallback(adRequest)
        )
    }

    /**
     * Outside touches and the back key cannot close this popup, and its callback does nothing.
     */
    fun showWithdrawTipDialog(resultCode: Int) {
        val activity = activity ?: return
        val popupView = XPopup.Builder(activity)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(
                WithdrawTipDialog(activity, resultCode) {
                }
            )
        popupView.show()
    }

    override fun dismissLoading() {

    }

    override fun showLoading(message: String) {


    }


}

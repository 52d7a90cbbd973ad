/*
 * A base DialogFragment that runs a withdrawal flow through a ViewModel and a data-bound layout.
 * onViewCreated creates the ViewModel first, then initView registers the fragment on EventBus and
 * sets up the permission launcher, and createObserver connects the ViewModel's LiveData to the
 * dialogs. A big withdrawal can first show a verify dialog. Its button then either submits the
 * withdrawal (type 0) or asks for READ_PHONE_STATE (type 1), which leads to verifyWithdraw. An
 * interstitial ad is shown with code 999, and a DialogResultEvent carrying 999 resubmits the
 * withdrawal. After each onResume, a delayed lazy load subscribes to network-state changes once
 * per view.
 */
package com.common.withdraw.tixian

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.common.withdraw.R
import com.common.withdraw.dialog.PayBindDialog
import com.common.withdraw.dialog.WithdrawSuccessNewDialog
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.dialog.ConfirmDialog
import com.garrilix.common.event.DialogResultEvent
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import me.hgj.jetpackmvvm.ext.getVmClazz
import me.hgj.jetpackmvvm.network.manager.NetState
import me.hgj.jetpackmvvm.network.manager.NetworkStateManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdRequest
import unnamed.AdRequestCallback
import unnamed.DismissListener

/**
 * VM is found at runtime by getVmClazz from this subclass's type arguments, and DB is inflated
 * from layoutId(), so subclasses must give concrete types for both.
 */
abstract class BaseWithdrawDialogFragment<VM : WithdrawBaseViewModel, DB : ViewDataBinding> :
    DialogFragment() {

    lateinit var mViewModel: VM

    /**
     * Stays true until runLazyLoad has subscribed to network changes, and is set back to true on
     * every onViewCreated so a new view loads again.
     */
    private var needLazyLoad = true
    /**
     * Holds the delayed lazy-load runnable; onDestroy clears it so the runnable cannot run after
     * destruction.
     */
    private val handler = Handler()

    lateinit var mDatabind: DB

    private var dismissListener: DismissListener? = null

    private var dismissed = false

    private var result: Any? = null

    /**
     * Created in initView during onViewCreated, which comes before the fragment reaches STARTED,
     * as registerForActivityResult requires.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    // 自定义弹框表现形式
    private var gravity: Int = Gravity.CENTER

    //布局初始化
    abstract fun layoutId(): Int

    //初始化
    open fun initView(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mViewModel.attachActivity(requireActivity())
        // The callback ignores the grant result, so verifyWithdraw runs whether READ_PHONE_STATE
        // was granted or denied.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            mViewModel.verifyWithdraw()
        }
    }

    //懒加载时间
    open fun lazyLoadTime(): Long {
        // With the default of 300, runLazyLoad runs 300 ms after onResume.
        return 300
    }

    //创建观察者
    open fun createObserver() {
        Log.e("xiaoming","base-createObserver")
        // The emitted value is the pay type passed straight to PayBindDialog.
        mViewModel.payBindLiveData.observe(this) {
            Log.e("xiaoming","base-收到事件")
            showPayBindDialog(it)
        }
        mViewModel.bigVerifyLiveData.observe(this) {
            val info = mViewModel.getWithdrawInfo()
            // When the withdrawal is big and the verify dialog has not been shown yet,
            // bigVerifyContent must be non-null or the !! throws. Type 0 makes the verify button
            // continue with submitWithdraw.
            if (info != null && info.isBig && !mViewModel.isVerify()) {
                showVerifyDialog(mViewModel.getWithdrawInfo()?.bigVerifyContent!!, 0)
            } else {
                mViewModel.submitWithdraw()
            }
        }
        mViewModel.verifyRequiredLiveData.observe(this) {
            val info = mViewModel.getWithdrawInfo()
            if (info != null && info.isBig && !mViewModel.isVerify()) {
                // Type 1 makes the verify button continue with the permission request instead of
                // submitWithdraw.
                showVerifyDialog(mViewModel.getWithdrawInfo()?.bigVerifyContent!!, 1)
            } else {
                requestPhoneStatePermission()
            }
        }
        mViewModel.emptyObserve.observe(this) {
            // base fragment: no-op
        }
        mViewModel.adTriggerLiveData.observe(this) {
            showInterstitialAd(requireActivity(), 999)
        }
        mViewModel.withdrawSuccess.observe(this) {
            Log.e("xiaoming","successDialogType:"+mViewModel.successDialogType)
            // Only type 1 shows WithdrawSuccessNewDialog; any other value ignores the event.
            if(mViewModel.successDialogType == 1) {
                WithdrawSuccessNewDialog.show(requireActivity(), it)
            }else {

            }
        }
    }

    /**
     * The presenter is created once for each fragment, from the first activity passed in, and
     * reused afterwards; the AdRequest listener is cleared before the ad is shown.
     */
    fun showInterstitialAd(activity: Activity, code:Int) {
        if (null == adPresenter) {
            adPresenter = BestInterFullRewardAdPresenter.getInstance(activity)
        }

        val adRequest = AdRequest(activity, 5 * 1000)
        adRequest.configure(code, "", "")
        adRequest.setListener(null)
        adPresenter?.showAd(activity, adRequest.adUnitId, AdRequestCallback(adRequest))
    }

    open fun onNetworkStateChanged(netState: NetState) {}


    private var adPresenter: BestInterFullRewardAdPresenter? = null

    /**
     * Calls the listener before the real dismiss, so it runs even if super.dismiss throws.
     */
    override fun dismiss() {
        notifyDismissListener()
        super.dismiss()
    }

    private fun notifyDismissListener() {
        dismissListener?.onDismiss()
    }

    fun setDismissListener(dismissListener: DismissListener) {
        this.dismissListener = dismissListener
    }

    //初始化数据
    open fun initData() {

    }

    /**
     * dismissAllowingStateLoss lets this close after state has been saved; any exception is
     * printed and swallowed, and the listener has already been notified by then.
     */
    open fun dismissWithResult(result: Any? = null) {
        this.result = result
        notifyDismissListener()
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    // 返回 true 时拦截 onDismiss
    open fun isDismissed(): Boolean {
        return dismissed
    }

    /**
     * setVerify(true) runs as soon as the dialog is shown, whether the user then verifies or
     * closes it.
     */
    open fun showVerifyDialog(verifyContent: String, type: Int) {
        val confirmDialog = ConfirmDialog(activity, true)
        confirmDialog.setCanceledOnTouchOutside(true)
        val confirmView = View.inflate(activity, R.layout.dialog_withdraw_verify, null)
        val withdrawDetail = confirmView.findViewById<TextView>(R.id.tv_msg)
        val verifyBtn = confirmView.findViewById<TextView>(R.id.verify_btn)
        val closeIv = confirmView.findViewById<ImageView>(R.id.closeIv)

        // If the content is empty, tv_msg keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(verifyContent)) {
            withdrawDetail.text = Html.fromHtml(verifyContent)
        }

        verifyBtn.setOnClickListener {
            confirmDialog.dismiss()
            if (type == 0) {
                mViewModel.submitWithdraw()
            } else {
                requestPhoneStatePermission()
            }
        }
        // Closing only dismisses the dialog, and the withdrawal does not go on.
        closeIv.setOnClickListener {
            confirmDialog.dismiss()
        }

        confirmDialog.setView(confirmView)
        if (!confirmDialog.isShowing) {
            confirmDialog.show()
        }

        mViewModel.setVerify(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(event: DialogResultEvent?) {
        // Code 999 matches the code passed to showInterstitialAd by the adTriggerLiveData
        // observer. Only withdrawType 0 or 1 resubmits; any other type does nothing.
        if (event?.resultCode == 999) {
            val type = mViewModel.withdrawType
            when (type) {
                0 -> mViewModel.submitWithdraw(mViewModel.getWithdrawInfo())
                1 -> mViewModel.submitBigWithdraw(mViewModel.getWithdrawInfo())
            }
        }
    }

    /**
     * Returns silently when detached; in the callback, pay type 2 binds Alipay and any other value
     * binds WeChat.
     */
    private fun showPayBindDialog(type: Int) {
        val activity = activity ?: return
        val builder = XPopup.Builder(activity)
        val popupView: BasePopupView = PayBindDialog(
            activity, type,
            { payType: Int ->
                if (payType == 2) {
                    mViewModel.bindAlipay()
                } else {
                    mViewModel.bindWechat()
                }
            })
        builder.asCustom(popupView)
        popupView.show()
    }

    /**
     * The list holds at most one entry; if READ_PHONE_STATE is already granted, verifyWithdraw
     * runs at once without a prompt.
     */
    private fun requestPhoneStatePermission() {
        val activity = activity ?: return
        val permissions = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }
        if (permissions.size == 0) {
            mViewModel.verifyWithdraw()
        } else {
            // permissionLauncher is only assigned in initView, so a subclass that overrides
            // initView without calling super gets no permission prompt and no verifyWithdraw here.
            permissionLauncher?.launch(permissions.toTypedArray())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //请求窗口特性
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // DialogFragment builds its dialog while getting the layout inflater, before onCreateView,
        // so the window can be set up here.
        setupDialogWindow()

        //绑定布局
        mDatabind = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        // LiveData bound in the layout follows the fragment's own lifecycle, the same owner that
        // createObserver uses.
        mDatabind.lifecycleOwner = this
        return mDatabind.root
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initView; the isRegistered check there allows a later
        // view to register again.
        EventBus.getDefault().unregister(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // If isDismissed() returns true, the default dismissal handling is skipped.
        if (!isDismissed()) {
            super.onDismiss(dialog)
        }
    }

    override fun onResume() {
        super.onResume()
        onVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化懒加载标志
        needLazyLoad = true

        // 创建 ViewModel（必须早于 initView 与 LiveData 观察）
        mViewModel = createViewModel()

        //初始化 view
        initView(savedInstanceState)
        //创建观察者（必须在 ViewModel 创建之后）
        createObserver()
        //初始化数据
        initData()
    }

    private fun onVisible() {
        // ON_RESUME is sent after onResume returns, so during onResume the state is still STARTED
        // and this check passes; needLazyLoad limits the load to once per view.
        if (lifecycle.currentState != Lifecycle.State.STARTED || !needLazyLoad) {
            return
        }
        handler.postDelayed({
            runLazyLoad()
        }, lazyLoadTime())
    }

    open val isActivityGone: Boolean
        get() {
            val activity = activity
            // True when there is no activity, it is finishing or destroyed, or the fragment is not
            // added or is detached.
            return activity == null || activity.isFinishing || activity.isDestroyed || !isAdded || isDetached
        }

    private fun runLazyLoad() {
        // The delay may end after the user has left, so the load is dropped in that case.
        if (isActivityGone) {
            return
        }

        //网络变化监听的订阅 在界面对用户可见的时候再监听
        NetworkStateManager.instance.mNetworkStateCallback
            .observeInFragment(this) {
                //懒加载完成后才回调网络变化
                if (!needLazyLoad) {
                    onNetworkStateChanged(it)
                }
            }
        // Cleared only after the subscribe call, so the !needLazyLoad check ignores any callback
        // delivered during that call.
        needLazyLoad = false
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            //在每个add事务前增加一个remove事务
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    //创建viewModel
    private fun createViewModel(): VM {
        // The ViewModel is scoped to this fragment, so it lasts as long as the fragment and not
        // the activity.
        return ViewModelProvider(this)[getVmClazz(this)]
    }


    /**
     * Makes the dialog full screen and transparent with a 0.82 dim, cancelable by touching
     * outside; it does nothing when the dialog, its window or the activity is null.
     */
    private fun setupDialogWindow() {
        val dialog = this.dialog
        val window = dialog?.window
        if (activity != null && window != null) {
            val windowLayoutParams = window.attributes
            windowLayoutParams.gravity = gravity

            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.decorView.setBackgroundColor(Color.TRANSPARENT)

            window.setDimAmount(0.82f)

            windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            windowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            window.attributes = windowLayoutParams
        }
    }

}

/*
 * Drives a chat-group screen: server messages become row beans shown through a MultiTypeAdapter
 * backed by messageList. Page data, replies, random messages, feed messages and next reds arrive
 * as ViewModel LiveData, and createObserver routes each to a handler that appends rows and
 * notifies the adapter. Tapping a red envelope runs validity checks, an optional transition dialog
 * and a take request. The result opens ChatGroupResultFragment through an activity-result
 * launcher, or shows the arrival dialog directly for hb_type 2. Flags and two lifecycleScope jobs
 * pace random messages and a per-red countdown for group type 3.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.garrilix.common.bean.chat_group.ChatGroupFeedMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupGetNextRedBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBackBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupNewerRedExpireBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.dialog.ADTransitionDialog
import com.garrilix.common.event.ChatGroupFinishEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.Status
import com.garrilix.common.network.ReloadListener
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupInputDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupMoneyWithdrawTipDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupRedArrivedDialog
import com.garrilix.feed.databinding.FragmentChatGroupBinding
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.feed.viewmodel.ChatGroupViewModel
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.core.BasePopupView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.drakeet.multitype.MultiTypeAdapter
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import unnamed.AdHelper
import unnamed.AdPositionIds
import unnamed.AppConfigHolder
import unnamed.ClickUtil
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.LoadingHelper
import unnamed.LogUtil
import unnamed.MessageLeftADViewBinder
import unnamed.MessageLeftRedEnvelopeViewBinder
import unnamed.MessageLeftTextViewBinder
import unnamed.MessageRightTextViewBinder
import unnamed.NetworkChangeReceiver
import unnamed.NetworkUtil
import unnamed.RedEnvelopeClickListener
import unnamed.SpUtil
import unnamed.StatusBarUtil
import unnamed.UserInfoManager
import unnamed.ViewUtil

private const val TAG = "ChatGroupFragment"

/**
 * Also a ReloadListener: onReload refetches the page with hint 1.
 */
class ChatGroupFragment : BaseVmDbFragment<ChatGroupViewModel, FragmentChatGroupBinding>(),ReloadListener {

    /**
     * Decides whether appended rows scroll into view. A touch down clears it and cancels a pending
     * autoScrollRunnable. Lifting the finger posts that runnable, which sets it again after
     * static_oper_time seconds.
     */
    @Volatile
    private var listAtBottom = true
    /**
     * Holds the delayed random-message request. startOneRandomMessage cancels any job not already
     * cancelled before launching another, so only one delay is pending at a time. onDestroyView
     * cancels it.
     */
    private var randomMessageJob: Job? = null
    /**
     * Countdown for the oldest open red in group type 3. While it is unfinished,
     * startSpellSpeedCountDown returns early. Tapping a red in group 3 cancels it so a fresh one
     * can start.
     */
    private var countDownJob: Job? = null
    private val mAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }
    /**
     * Set by renderPageData in group type 1 when a type 3 or 4 red is on screen. It is cleared
     * right away when that method posts resumeRandomRunnable for 10 s later.
     */
    private var delayRefresh = false
    /**
     * Registered in initView. openResultPage hands it to BaseReplaceFragmentActivity, so the
     * result page's return reaches handleResultLauncher.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * -1 until readArguments runs, and also when the key is missing. Values 1, 2 and 3 pick the
     * red-envelope flows in this class, and its string form goes with most ViewModel requests.
     */
    private var groupType: Int? = -1
    private var groupName: String? = ""
    /**
     * Replaced with each page state's data in createObserver, even when the status is not SUCCESS.
     * Later reads take thresholds such as ad_msg_rate, appear_ad_msg_num and static_oper_time from
     * it.
     */
    private var pageBean: ChatGroupPageBean? = null  //页面数据
    /**
     * Starts as an empty bean, so the withdraw and progress code has an object to read before any
     * response arrives.
     */
    private var refreshBean: ChatGroupPageRefreshBean? = ChatGroupPageRefreshBean()  //刷新数据
    /**
     * Backing list for mAdapter.items. The append paths add to it and then notify the adapter.
     */
    private var messageList: MutableList<Any>? = ArrayList()
    /**
     * Asks for the next red. checkNextRed clears it only when it actually sends the request. A
     * call blocked by visibility or a lost network leaves it set for a later try, such as
     * onNetworkChanged in group 3. An empty next-red response sets it again.
     */
    private var pendingNextRed = false
    private var pendingTakeRedResult = false  //结果页返回后是否需要发送新消息
    /**
     * Last threshold seen from cpad_switch_reward_run_view. It starts at 0, so the first return
     * counted in each fragment instance also resets the stored count. For example, threshold 3
     * with a stored count of 2 becomes a count of 1.
     */
    private var backFromResultNum = 0 //返回计数对应的阈值
    /**
     * Set on every red tap that passes isRedEnvelopeValid. Take requests use its hongbao_id, and
     * status updates target this object.
     */
    private var currentRedEnvelope: MessageLeftRedEnvelopeBean? = null //当前红包实体
    /**
     * Starts true for every group type except 1. In type 1 it turns true once renderPageData finds
     * no type 3 or 4 red, after the 10 s delay, when a newer red is found expired, or when an
     * arrival dialog closes with needSendNewMsg.
     */
    private var readyForRandomMessage = false  //是否可以拉取随机消息
    /**
     * Registered on the activity in initNetworkReceiver and unregistered in onDestroyView.
     */
    private var networkReceiver: NetworkChangeReceiver? = null
    /**
     * Only the first onResume loads page data; later resumes just retry random messages.
     */
    private var firstResume = true  //首次onresume
    /**
     * Kept between taps so showInputDialog can toggle one dialog instead of building a new one
     * each time.
     */
    private var inputDialog: BasePopupView? = null //输入框对话框
    /**
     * Set by onSendClick with fromType 1, so the next showInputDialog call builds a fresh dialog.
     * fromType 2, the dialog's own send, leaves it unchanged.
     */
    private var sendingMessage = false  //是否正在发言
    /**
     * Posted on the RecyclerView for the 10 s delay in renderPageData. Tapping a newer red removes
     * it, which stops that delayed start.
     */
    private val resumeRandomRunnable = Runnable { fetchRandomOnResume() }
    private val gson by lazy { Gson() }
    /**
     * Set when a take result arrives while the fragment is not resumed. The next onResume then
     * shows redResultData.
     */
    private var resumeUpdatePending = false
    /**
     * Posted on the root view after a touch ends, and removed on the next touch down.
     */
    private val autoScrollRunnable = Runnable { scrollOnCountDown() }

    /**
     * True from a red tap in group type 1 or 2 until its result or expiry. Only the first tap in
     * that window calls onRedEnvelopeOpen. While it is true, random-message requests send from
     * value "2".
     */
    @Volatile
    private var redPending = false
    /**
     * Row index at which the next feed message is announced; -1 means the bottom. The adapter
     * observer sets it to one past the start of the insert that reached the threshold.
     */
    private var insertPosition: Int = -1

    /**
     * Binds the Controller click handlers and the ViewModel to the layout. The title shows the
     * bare group name until renderPageData appends the member count.
     */
    override fun initData() {
        mDatabind.lifecycleOwner = this
        mDatabind.itemClickListener = Controller()
        mDatabind.model = mViewModel
        mDatabind.tvTitle.text = groupName
    }

    /**
     * Reads the arguments first, because groupType decides readyForRandomMessage. EventBus
     * registration is skipped when already registered. The result launcher is registered during
     * view setup, because the Activity Result API needs registration before the fragment starts.
     */
    override fun initView(savedInstanceState: Bundle?) {
        readArguments(savedInstanceState)
        LogUtil.d(TAG,"groupType:$groupType  groupName:$groupName")

        if(groupType != 1)
            readyForRandomMessage = true

        // Pull-to-refresh stays off until renderPageData first succeeds.
        mDatabind.pullToRefreshLayout.enabledRefresh = false
        EventBus.getDefault().takeIf { !it.isRegistered(this) }?.register(this)
        initStatusBar()
        //初始化VideoResultLauncher
        registerResultLauncher()
        initNetworkReceiver()
        initListeners()
        initRecyclerView()
        initTouchListener()
    }

    /**
     * Applies pageBean after a successful page load. pageActionType 1 rebuilds the list and starts
     * the first random message. pageActionType 2 inserts a pulled page at the top or bottom and
     * scrolls to it. Both first copy balance fields into refreshBean, and either may start the
     * group 3 countdown and the entry ad.
     */
    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    private fun renderPageData() {
        // Re-enables pull-to-refresh and ends its spinner, since a pull-down result also lands
        // here.
        mDatabind.pullToRefreshLayout.apply {
            enabledRefresh = true
            setRefreshing(false)
        }

        mDatabind.tvTitle.text = "$groupName(${pageBean?.people_num})"

        // The ew_tx_task fields are copied only when refreshBean already has that task; hb_tx_task
        // is replaced as a whole.
        refreshBean?.apply {
            // 更新余额相关内容
            user_money = pageBean?.user_money
            ew_tx_task?.apply {
                sy_dk_num = pageBean?.sy_dk_num
                user_video_num = pageBean?.user_video_num
                video_num = pageBean?.video_num
                has_de_tx = pageBean?.has_de_tx
            }
            hb_tx_task = pageBean?.hb_tx_task
        }
        updateMoneyProgress()

        //填充消息列表
        var addPosition = 0
        // Type 1 rebuilds: the old rows are dropped, and each message is converted and appended by
        // appendMessage, which hands back the list it was given.
        if (pageBean?.pageActionType == 1) {
            messageList?.clear()
            val list = pageBean?.list
            if (!list.isNullOrEmpty()) {
                for (i in list.indices) {
                    messageList = appendMessage(list[i], messageList!!)
                }
            }
        }else if(pageBean?.pageActionType == 2){
            // A pulled page that contains a red (type 1) ends the last open red in groups 1 and 2
            // through markLastRedTaken, before the new rows are added.
            val position = pageBean?.list?.indexOfFirst { it.type == 1 } ?: -1
            if(position != - 1) markLastRedTaken()

            // New rows are converted into a separate list first, so they can be inserted as one
            // block.
            var tempList: MutableList<Any>? = ArrayList()
            val list = pageBean?.list
            if (!list.isNullOrEmpty()) {
                for (i in list.indices) {
                    tempList = appendMessage(list[i], tempList!!)
                }
                val tempSize = tempList?.size ?: 0
                if (tempSize > 0){
                    // pullMoreAddPosition 1 puts the loaded page at the top, otherwise after the
                    // current adapter items. addPosition is the last new row, so four rows added
                    // at the top scroll to index 3, and after ten items to index 13.
                    val insertAt = if(pageBean?.pullMoreAddPosition == 1) 0 else mAdapter.items.size
                    addPosition = insertAt + tempSize - 1
                    messageList?.addAll(insertAt, tempList!!)
                }
            }
        }

        // The whole adapter is refreshed, because rows may have been inserted at the top, which
        // shifts every position.
        mAdapter.items = messageList!!
        mAdapter.notifyDataSetChanged()

        // Type 1 scrolls to the newest row and starts random messages; type 2 jumps to the last
        // inserted row.
        when (pageBean?.pageActionType) {
            1 -> {
                if (pageBean?.finish == true)
                    ToastHelper.show(getString(R.string.chat_group_tip_red_run_out))
                mDatabind.recyclerView.smoothScrollToPosition((messageList?.size ?: 0) - 1)

                // Group types other than 1 start random messages at once. Type 1 with a type 3 or
                // 4 red on screen waits 10 s through resumeRandomRunnable, which then sets
                // readyForRandomMessage itself. Without such a red, type 1 is ready now.
                if(groupType != 1){
                    startOneRandomMessage(6)
                }else{
                    if (hasRedType(intArrayOf(3, 4))) {
                        delayRefresh = true
                    } else {
                        readyForRandomMessage = true
                        startOneRandomMessage(5)
                    }

                    if (delayRefresh) {
                        delayRefresh = false
                        mDatabind.recyclerView.postDelayed(resumeRandomRunnable, 10000L)
                    }
                }
            }
            2 -> mDatabind.recyclerView.scrollToPosition(addPosition)
            else -> {}
        }

        // Group 3 starts the countdown when the page holds a red. startSpellSpeedCountDown ignores
        // the call while a countdown is unfinished.
        val position = pageBean?.list?.indexOfFirst { it.type == 1 }
        if(groupType == 3 && position != -1)
            startSpellSpeedCountDown()

        // Ad 10014 needs cpad_switch_mrscjrhbqym 1. It is skipped only when a date is stored under
        // KEY_ENTER_CHAT_GROUP and DateUtil.checkDate(63) passes, and each show stores the current
        // date.
        if(pageBean?.cpad_switch_mrscjrhbqym == 1 && (!DateUtil.checkDate(63) || TextUtils.isEmpty(SpUtil.getString("KEY_ENTER_CHAT_GROUP","")))){
            AdHelper.showAd(mActivity, 10014)
            SpUtil.putString("KEY_ENTER_CHAT_GROUP",DateUtil.getCurrentDate())
        }
    }

    override fun layoutId(): Int = R.layout.fragment_chat_group

    /**
     * Routes each ViewModel LiveData to one handler, with the fragment as owner. Each handler,
     * like the page observer, returns early when isDestroyedOrDetached is true.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {

        // pageResult is bound before the detached check, so the layout reflects every state.
        // pageBean takes the state's data whatever the status, but only SUCCESS renders.
        mViewModel.pageData.observe(this) { state ->
            // 处理数据页面
            mDatabind.pageResult = state
            if (isDestroyedOrDetached()) return@observe
            state?.apply {
                pageBean = this.data
                if (state.status == Status.SUCCESS) {
                    renderPageData()
                }
            }
        }

        mViewModel.messageBackData.observe(this) { onMessageBack(it) }

        mViewModel.redResultData.observe(this) { handleRedResult(it) }

        mViewModel.redExpireData.observe(this) { handleRedExpire(it) }

        mViewModel.pageRefreshData.observe(this) { handleRefreshBeanChanged(it) }

        mViewModel.newerRedExpireData.observe(this) { onNewerRedExpireResult(it) }

        mViewModel.newerRedResultData.observe(this) { onNewerRedResult(it) }

        mViewModel.feedMessageData.observe(this) { handleFeedMessageResult(it) }

        mViewModel.randomMessageData.observe(this) { onRandomMessage(it) }

        mViewModel.nextRedData.observe(this) { handleNextRedMessageResult(it) }
    }


    /**
     * 重新加载数据
     */
    override fun onReload() {
        // Uses the same hint as the load on the first onResume.
        fetchFeedMessageRequest(1)
    }


    /**
     *事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatGroupFinishEvent(event: ChatGroupFinishEvent?) {
        // Handles finish events that carry this fragment's hashCode as requester, and ignores
        // repeats within 800 ms. For type 24002, code 10001 takes the current red, going through
        // the newer-red expiry check when extra is "take_newer_red". Codes 10002 to 10004 take it
        // with from 4.
        if (isDestroyedOrDetached()) return
        if (event == null) return

        //只处理本页面发起的事件
        if (event.requester != hashCode()) return

        if (!ClickUtil.canClick("ChatGroupFinishEvent", 800)) return

        LogUtil.d(TAG, "finish_video_event:${gson.toJson(event)}")

        // Passing currentRedEnvelope compares it with itself, so a red at status 2 to 5, or any
        // take or check in progress, stops here with a toast.
        if (!isRedEnvelopeValid(currentRedEnvelope)) return

        if (event.type == 24002) {
            if (currentRedEnvelope == null) return

            when (event.code){
                10001 -> if(TextUtils.equals(event.extra,"take_newer_red")) checkNewerRedExpire(2) else takeCurrentRed(3)
                10002,10003,10004 -> takeCurrentRed(4)
            }
        }
    }

    /**
     * Undoes initView's registrations and cancels both jobs. They run in the fragment's
     * lifecycleScope, which outlives the view, so without the cancel they would keep running after
     * it.
     */
    override fun onDestroyView() {
        LoadingHelper.dismissLoading()
        countDownJob?.takeIf { it.isCancelled.not() }?.cancel()
        randomMessageJob?.takeIf { it.isCancelled.not() }?.cancel()
        EventBus.getDefault().takeIf { it.isRegistered(this) }?.unregister(this)
        mActivity.unregisterReceiver(networkReceiver)
        super.onDestroyView()
    }

    /**
     * Each resume retries a random message, which returns early until page data exists. The first
     * resume loads the page, and a take result that arrived while paused is shown now.
     */
    override fun onResume() {
        super.onResume()
        //拉取消息
        startOneRandomMessage(2)
        if (firstResume) {
            firstResume = false
            fetchFeedMessageRequest(1)
        }
        if (resumeUpdatePending) {
            resumeUpdatePending = false
            showRedTakeResult(mViewModel.redResultData.value)
        }

        StatusBarUtil.refreshStatusBar(activity)
    }

    /** Keeps the group that readArguments reads back after a recreation. */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("chat_group_type", groupType ?: -1)
        outState.putString("chat_group_name", groupName)
    }

    /**读取页面参数**/
    private fun readArguments(savedInstanceState: Bundle?) {
        // Saved state wins over arguments after recreation, with -1 when the key is missing. A
        // null saved name falls back to the argument.
        groupType = if (savedInstanceState == null)
            arguments?.getInt("chat_group_type", -1)
        else
            savedInstanceState.getInt("chat_group_type", -1)
        //页面标题
        groupName = if (savedInstanceState == null)
            arguments?.getString("chat_group_name", "")
        else
            savedInstanceState.getString("chat_group_name", "")
                ?: arguments?.getString("chat_group_name", "")

        // Without saved state the Boolean argument decides, and false or absent throws
        // IllegalAccessError. With saved state the value is read as a String with an empty
        // default, which never equals false, so the check passes.
        val isLegalJump: Any? = savedInstanceState?.getString("chat_group_is_legal_jump", "")
            ?: arguments?.getBoolean("chat_group_is_legal_jump", false)
        if (isLegalJump == false)
            throw IllegalAccessError("Please use 'ChatGroupJumpHelper' to jump!")
    }

    private fun showInputDialog(){
        inputDialog?.requestFocus()
        // A new dialog is built when there is none or after a send with fromType 1. Otherwise a
        // tap while it shows dismisses it, and a tap while it is closed shows it again.
        if (inputDialog == null || sendingMessage) {
            sendingMessage = false
            // The first callback receives the typed content: it lights the send button for
            // non-empty text and stores the trimmed text in inputContent. The second sends through
            // Controller.onSendClick with fromType 2, so sendingMessage stays false and later taps
            // toggle this same dialog.
            inputDialog = ChatGroupInputDialog.show(
                this.activity,
                { content ->
                    mDatabind.includeInput.tvSend.isActivated = TextUtils.isEmpty(content).not()
                    mViewModel.inputContent.value = content.trim()
                },
                { content ->
                    mDatabind.itemClickListener?.onSendClick(2)
                    LogUtil.d(TAG, "send_content:$content")
                })

        } else if (inputDialog?.isShow == true) {
            inputDialog?.dismiss()
        } else {
            inputDialog?.show()
        }
    }
    /**注册resultLauncher**/
    private fun registerResultLauncher() {
        // The callback forwards every activity result to handleResultLauncher.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleResultLauncher(it)
        }
    }

    /**处理result返回结果**/
    private fun handleResultLauncher(activityResult: ActivityResult) {
        // Only RESULT_OK shows the arrival dialog, using the chat_group_get_money extra or "0.00".
        // toPlainString keeps the amount out of exponent form, so "1E+1" becomes "10".
        // pendingTakeRedResult is set before the page opens for newer reds and for group 3. It
        // also makes the dialog trigger the next message or red.
        if (activityResult.resultCode == Activity.RESULT_OK) {
            //获取值
            val money = activityResult.data?.getStringExtra("chat_group_get_money") ?: "0.00"

            val numberStr = BigDecimal(money).toPlainString()

            if (pendingTakeRedResult) {
                pendingTakeRedResult = false
                showRedArrivedDialog(numberStr, true, true)
            } else {
                showRedArrivedDialog(numberStr, backFromResultPage = true)
            }
        }
    }

    private fun initListeners() {
        //下拉刷新
        mDatabind.pullToRefreshLayout.setOnRefreshListener {
            // Pulling down requests page data with hint 2.
            if (isDestroyedOrDetached()) return@setOnRefreshListener
            fetchFeedMessageRequest(2)
        }
        //点击输入区域
        mDatabind.includeInput.root.setOnClickListener {
            // The input area opens only after page data has loaded.
            val pageValue = mViewModel.pageData.value
            if (pageValue?.data == null) {
                ToastHelper.show("请耐心等待页面数据加载完成！")
                return@setOnClickListener
            }
            showInputDialog()
        }
    }

    /**
     * Listens for the connectivity broadcast action on the activity. Each change calls
     * onNetworkChanged, which reacts at most once per 800 ms.
     */
    private fun initNetworkReceiver() {
        networkReceiver = NetworkChangeReceiver()
        networkReceiver?.setListener { onNetworkChanged() }
        val networkIntentFilter = IntentFilter()
        networkIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        mActivity.registerReceiver(networkReceiver, networkIntentFilter)
    }

    /**初始化状态栏**/
    private fun initStatusBar() {
        // Makes the status bar transparent and sizes flStatusBar to the status-bar height, so the
        // content starts below it.
        StatusBarUtil.setTransparent(activity)
        //设置高度
        ViewUtil.setHeight(mDatabind.flStatusBar, StatusBarUtil.getStatusBarHeight(activity))
    }

    /**初始化RecyclerView**/
    private fun initRecyclerView() {
        // Each bean class maps to one view binder. appendMessage picks its target class from these
        // four.
        mAdapter.register(MessageLeftTextBean::class.java, MessageLeftTextViewBinder())
        mAdapter.register(MessageRightTextBean::class.java, MessageRightTextViewBinder())
        mAdapter.register(MessageLeftRedEnvelopeBean::class.java, MessageLeftRedEnvelopeViewBinder(redEnvelopeListener))
        mAdapter.register(MessageLeftADBean::class.java, MessageLeftADViewBinder())

        // Counts inserted non-ad rows. When the count reaches appear_ad_msg_num (3 if unset), it
        // requests one feed message placed after the insert's first row and restarts the count.
        // With threshold 3, three single random messages trigger it on the third. Inserts starting
        // with a MessageLeftADBean are not counted. notifyDataSetChanged calls, as in
        // renderPageData and onMessageBack, never reach this callback.
        mAdapter.registerAdapterDataObserver(object :RecyclerView.AdapterDataObserver(){
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                LogUtil.d(TAG,"has_data_insert:itemCount=$positionStart  itemCount=$itemCount currentInsertMsgCount=$insertedMsgCount appear_ad_msg_num=${pageBean?.appear_ad_msg_num}")
                if(mAdapter.items[positionStart] !is MessageLeftADBean){
                    insertedMsgCount += itemCount
                    LogUtil.d(TAG,"final_currentInsertMsgCount=$insertedMsgCount")
                    //插入的消息数达到阈值时请求一条信息流消息
                    if(insertedMsgCount >= (pageBean?.appear_ad_msg_num ?: 3)){
                        LogUtil.d(TAG, "final_current_insert_position=$insertedMsgCount")
                        insertPosition = positionStart + 1
                        requestOneFeedMessage()
                        insertedMsgCount = 0
                    }
                }
            }
        })

        // With itemAnimator null, inserts and range changes redraw without animation.
        mDatabind.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ChatGroupFragment.activity, RecyclerView.VERTICAL, false)
            itemAnimator = null
            adapter = mAdapter
        }
    }

    /**触摸RecyclerView事件**/
    @SuppressLint("ClickableViewAccessibility")
    private fun initTouchListener() {
        // Touching the list pauses auto-scroll. On lift or cancel, autoScrollRunnable is posted
        // for static_oper_time seconds later, so 5 gives 5000 ms and no value gives a delay of 0.
        // Returning false lets the RecyclerView still handle the touch.
        mDatabind.recyclerView.setOnTouchListener{ _, event ->
            when (event.action){
                MotionEvent.ACTION_DOWN -> {
                    LogUtil.d(TAG,"list_down_can_not_scroll")
                    mDatabind.root.removeCallbacks(autoScrollRunnable)
                    listAtBottom = false
                }
                MotionEvent.ACTION_UP,MotionEvent.ACTION_CANCEL -> {
                    LogUtil.d(TAG,"list_up_can_not_scroll")
                    mDatabind.root.postDelayed(autoScrollRunnable,(pageBean?.static_oper_time ?: 0) * 1000L)
                }
            }
            false
        }
    }

    /**
     * Window y of the money area. It is measured when the first arrival dialog opens and then
     * reused as that dialog's target position.
     */
    private var moneyRegionTop = 0

    /**
     * Appends the first row of a random-message response and then schedules the next request, so
     * random messages repeat while responses keep arriving. A null or empty response just
     * schedules again. A red in the response first ends the last open red and, in group 3, starts
     * the countdown.
     */
    private fun onRandomMessage(randomMessageBean: ChatGroupRandomMessageBean?){
        if (isDestroyedOrDetached()) return

        if (randomMessageBean == null || (randomMessageBean.list?.size ?: 0) <= 0) {
            startOneRandomMessage(3)
            return
        }

        val position = randomMessageBean.list?.indexOfFirst { it.type == 1 }
        if(position != - 1) markLastRedTaken()

        val bean = randomMessageBean.list?.get(0)
        messageList = appendMessage(bean, messageList!!)

        mAdapter.items = messageList!!
        val size = messageList?.size ?: 0
        if (size > 1) {
            mAdapter.notifyItemInserted(size - 1)
            mAdapter.notifyItemRangeChanged(size - 2, size - 1)
            // Scrolls only while the user has not touched the list recently.
            if (listAtBottom) {
                mDatabind.recyclerView.smoothScrollToPosition(size - 1)
            }
        }

        if(groupType == 3 && position != -1)
            startSpellSpeedCountDown()

        startOneRandomMessage(4)

    }

    /**
     * Shows the small-red-packet ad when the server's xehb_num has grown by at least
     * xehb_ad_cp_rate since the last show. With a stored value of 4 and rate 3, xehb_num 7 shows
     * the ad and stores 7, while 6 does nothing. Non-numeric values skip the check.
     */
    private fun showSmallRedPacketTip() {
        val resultBean = mViewModel.redResultData.value ?: return
        val cpad = SpUtil.getInt("KEY_GET_SMALL_RED_PACKET_CPAD", 0)
        val tipCpad = (AppConfigHolder.appConfig?.xehb_ad_cp_rate ?: "0").toIntOrNull()
        val currentCpad = (resultBean.xehb_num ?: "0").toIntOrNull()
        if (tipCpad != null && currentCpad != null) {
            if (currentCpad == cpad) return
            if (currentCpad - cpad >= tipCpad) {
                SpUtil.putInt("KEY_GET_SMALL_RED_PACKET_CPAD", currentCpad)
                AdHelper.showAd(requireActivity(), AdPositionIds.SMALL_RED_PACKET)
            }
        }
    }

    /**更新金币进度**/
    @SuppressLint("SetTextI18n")
    private fun updateMoneyProgress() {
        // Publishes the balance, then hides the withdraw progress when has_de_tx is 1 or no video
        // target exists. Otherwise the bar shows user_video_num out of video_num. The label reads
        // back from the bar, so 2 of 5 reads "2/5", and progress above max reads clamped, so 7 of
        // 5 reads "5/5".
        mViewModel.userMoney.value = refreshBean?.user_money.toString()
        if (refreshBean?.ew_tx_task?.has_de_tx == 1) {
            mDatabind.includeMoneyWithdrawProgress.root.gone()
            return
        }
        val videoTotal = refreshBean?.ew_tx_task?.video_num ?: 0
        val videoProgress = refreshBean?.ew_tx_task?.user_video_num ?: 0
        if (videoTotal > 0) {
            if (mDatabind.includeMoneyWithdrawProgress.root.visibility != View.VISIBLE) {
                mDatabind.includeMoneyWithdrawProgress.root.visible()
            }
            mDatabind.includeMoneyWithdrawProgress.progressBar.max = videoTotal
            mDatabind.includeMoneyWithdrawProgress.progressBar.progress = videoProgress
            //赋值
            mDatabind.includeMoneyWithdrawProgress.tvProgress.text = "${mDatabind.includeMoneyWithdrawProgress.progressBar.progress}/${mDatabind.includeMoneyWithdrawProgress.progressBar.max}"
        } else {
            mDatabind.includeMoneyWithdrawProgress.root.gone()
        }
    }

    /**
     * Runs after a touch lifts: it turns auto-scroll back on and scrolls to the newest row, if
     * there is one.
     */
    private fun scrollOnCountDown(){
        LogUtil.d(TAG,"list_up_count_down_can_scroll")
        listAtBottom = true
        val size = mAdapter.items.size
        if(size > 0)
            mDatabind.recyclerView.smoothScrollToPosition(size - 1)
    }

    /**
     * For groups 1 and 2 only, marks the first row holding an open red (hb_status 1) as status 5
     * and redraws it; later open reds are left alone.
     */
    private fun markLastRedTaken(){
        if(groupType != 1 && groupType != 2) return
        if (mAdapter.items.isNotEmpty()) LogUtil.d(TAG,"finish_took_last_red start")
        for (i in 0 until mAdapter.items.size){
            if (mAdapter.items[i] is MessageLeftRedEnvelopeBean && (mAdapter.items[i] as MessageLeftRedEnvelopeBean).hb_status == 1){
                LogUtil.d(TAG,"finish_took_last_red position=$i")
                updateRedEnvelopeStatus(mAdapter.items[i] as MessageLeftRedEnvelopeBean, 5)
                break
            }
        }
    }

    /**
     * Reports whether any red row has one of the given hb_type values. It scans every row, even
     * after a match.
     */
    @Synchronized
    private fun hasRedType(types : IntArray) : Boolean{
        var has = false
        for(i in 0 until mAdapter.items.size) {
            val item = mAdapter.items[i]
            if(item is MessageLeftRedEnvelopeBean){
                types.forEach { type ->
                    if (item.hb_type == type)
                        has = true
                }
            }
        }
        return has
    }

    /**红包点击事件**/
    private val redEnvelopeListener = object : RedEnvelopeClickListener {
        // Entry point for red taps. After isRedEnvelopeValid passes, the tapped red becomes
        // currentRedEnvelope, and groups 1 and 2 mark a take in progress. Group 1 stops the
        // delayed random start for newer reds and sends hb_type 4 straight to the expiry check;
        // group 3 cancels the countdown. Then hb_type 1 or 3 shows a transition dialog before
        // taking, hb_type 2 with ad_status 1 shows a tip dialog, and any other red is taken at
        // once.
        override fun onRedEnvelopeClick(redEnvelopeBean: MessageLeftRedEnvelopeBean) {

            if (isDestroyedOrDetached()) return
            // The check compares the tapped red with the previous currentRedEnvelope, so tapping
            // the same red again after it was taken or ended gives its status toast.
            if (!isRedEnvelopeValid(redEnvelopeBean))
                return

            this@ChatGroupFragment.currentRedEnvelope = redEnvelopeBean

            //设置红包领取中状态
            if(groupType == 1 || groupType == 2){
                if(!redPending)
                    mViewModel.onRedEnvelopeOpen()
                redPending = true
            }

            val isNewerRed = redEnvelopeBean.hb_type == 3
                    || redEnvelopeBean.hb_type == 4

            LogUtil.d(TAG,"is_newer:${isNewerRed}  red_type:${redEnvelopeBean.hb_type}")
            if (groupType == 1){
                if (isNewerRed){
                    mDatabind.recyclerView.removeCallbacks(resumeRandomRunnable)
                    if(redEnvelopeBean.hb_type == 4) {
                        checkNewerRedExpire(1)
                        return
                    }
                }
            }else if(groupType == 3){
                //取消之前的倒计时 避免出现多倒计时
                countDownJob?.takeIf { it.isCancelled.not() || it.isCompleted.not() || it.isActive }?.cancel()
            }

            when {
                redEnvelopeBean.hb_type == 1 || redEnvelopeBean.hb_type == 3 -> {
                    //普通或新人红包
                    ADTransitionDialog.show(mActivity) {
                        // Newer reds (hb_type 3) check expiry before taking; ordinary reds are
                        // taken directly.
                        if (isNewerRed) checkNewerRedExpire(2) else takeCurrentRed(3)
                    }
                }
                redEnvelopeBean.hb_type == 2 && redEnvelopeBean.ad_status == 1 -> {
                    //广告红包
                    ADTransitionDialog.showWithTip(mActivity, "观看5s广告即可到账") {
                        takeCurrentRed(4)
                    }
                }
                else -> takeCurrentRed(2)
            }
        }
    }

    /**
     * Used by the 10 s delay in renderPageData. It marks random messages as allowed before asking
     * for one.
     */
    private fun fetchRandomOnResume() {
        readyForRandomMessage = true
        startOneRandomMessage(1)
    }

    private fun refreshPageInfo() {
        mViewModel.refreshPageInfo()
    }

    /**
     * Click handlers bound to the layout as itemClickListener.
     */
    inner class Controller{
        fun onBackClick(){
            LogUtil.d(TAG, "click_back")
            activity?.finish()
        }

        /**
         * Posts the typed text as the user's own row (type 3) and asks the ViewModel for replies.
         * Taps within 800 ms under the "send_msg" key, which onRedCashClick also uses, are
         * dropped, and so is blank text. The row uses the user's nickname, or a fixed fallback
         * when it is empty.
         */
        fun onSendClick(fromType : Int){
            //防抖
            if(!ClickUtil.canClick("send_msg", 800)) return

            LogUtil.d(TAG, "click_send")

            val txt = mViewModel.inputContent.value?.trim()

            if (TextUtils.isEmpty(txt)) {
                ToastHelper.show(getString(R.string.chat_group_what_you_say))
                return
            }

            if(messageList != null && !isDestroyedOrDetached()) {
                val msgBean = MessageRightTextBean(msg = txt)

                //昵称
                val userNickName = UserInfoManager.getInstance().nickName
                msgBean.name =
                    if (TextUtils.isEmpty(userNickName))
                        "我"
                    else
                        userNickName

                //头像
                val userHeaderImgUrl = UserInfoManager.getInstance().avatar
                msgBean.touxiang = userHeaderImgUrl

                // A send with fromType 1 makes the next tap on the input area build a fresh
                // dialog.
                msgBean.type = 3
                if(fromType == 1)
                    sendingMessage = true

                mViewModel.inputContent.value = ""
                mDatabind.includeInput.tvSend.isActivated = false

                messageList?.add(msgBean)
                val size = messageList?.size ?: 0
                if (size > 1) {
                    mAdapter.notifyItemInserted(size - 1)
                    mAdapter.notifyItemRangeChanged(size - 2, size - 1)
                    mDatabind.recyclerView.scrollToPosition(size - 1)
                    mViewModel.requestMessageBack(groupType.toString())
                }
            }
        }

        //点击现金打款
        fun onRedCashClick() {
            //防抖
            if(!ClickUtil.canClick("send_msg", 800)) return
            // Checks run in order. No payouts left today gives a toast. No video target hides the
            // progress and gives a toast. A met target opens NineLotteryFragment, whose callback
            // refreshes the page. Otherwise a tip shows the remaining videos: 5 needed with 3
            // watched shows 2.
            val pageValue =  refreshBean
            val videoTotal = pageValue?.ew_tx_task?.video_num ?: 0
            val videoProgress = pageValue?.ew_tx_task?.user_video_num ?: 0
            val surplusNum = pageValue?.ew_tx_task?.sy_dk_num ?: 0

            if (surplusNum <= 0) {
                ToastHelper.show("今日打款机会已用完，请明日再来！")
                return
            }
            if (videoTotal <= 0) {
                mDatabind.includeMoneyWithdrawProgress.root.gone()
                ToastHelper.show("暂无现金打款任务！")
                return
            }
            if (videoProgress >= videoTotal) {
                NineLotteryFragment.newInstance().apply {
                    setCallback { this@ChatGroupFragment.refreshPageInfo() }
                    showDialog(this@ChatGroupFragment.parentFragmentManager)
                }
            }else{
                ChatGroupMoneyWithdrawTipDialog.show(mActivity, videoTotal - videoProgress, surplusNum)
            }
        }

        //点击提现
        fun onWithdrawClick() {
            LogUtil.d(TAG, "click_withdraw")
            if (refreshBean?.hb_tx_task == null) return
            LogUtil.d(TAG, "withdraw_info_json:${gson.toJson(refreshBean?.hb_tx_task)}")
            //展示提现弹框
            WithdrawEntryHelper.getInstance()
                .showWithdraw(
                    mActivity,
                    this@ChatGroupFragment,
                    refreshBean?.user_money?.toDouble() ?: 0.0,
                    refreshBean?.hb_tx_task?.total_num ?: 0,
                    refreshBean?.hb_tx_task?.lq_num ?: 0
                ) {
                    refreshPageInfo()
                }
        }
    }

    /**
     * Reset to 0 each time the adapter observer requests a feed message.
     */
    private var insertedMsgCount : Int = 0 //插入的非广告消息数

    /**
     * Appends every reply row from requestMessageBack, first ending the last open red if a reply
     * holds a red. It then refreshes the whole adapter and jumps to the bottom whatever
     * listAtBottom says. Because it uses notifyDataSetChanged, these rows do not count toward the
     * feed-message threshold.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun onMessageBack(messageBean: ChatGroupMessageBackBean?) {

        if (isDestroyedOrDetached()) return

        if (messageBean == null) return

        val tempList = messageBean.list

        val position  = messageBean.list?.indexOfFirst { it.type == 1 } ?: -1

        if(position != - 1) markLastRedTaken()

        if (!tempList.isNullOrEmpty()) {
                for (i in tempList.indices) {
                    val bean = tempList[i]
                    messageList = appendMessage(bean, messageList!!)
                }
        }

        mAdapter.items = messageList!!
        mAdapter.notifyDataSetChanged()
        mDatabind.recyclerView.scrollToPosition((messageList?.size ?: 0) - 1)

        if(groupType == 3 && position != -1)
            startSpellSpeedCountDown()


    }

    /**
     * Appends the first feed row to messageList. The insert is announced at insertPosition when
     * one is set, otherwise at the last index. A position beyond the list is not announced.
     */
    private fun handleFeedMessageResult(result: ChatGroupFeedMessageBean?) {
        if (isDestroyedOrDetached()) return

        val feedMessageBean = result ?: return

        if ((feedMessageBean.list?.size ?: 0) <= 0){
            return
        }

        val bean = feedMessageBean.list?.get(0)
        messageList = appendMessage(bean,messageList!!)

        mAdapter.items = messageList!!

        val size = messageList?.size ?: 0
        if (size > 1) {
            //insertPosition == -1 时插入到底部
            val position = if(insertPosition == -1) size - 1 else insertPosition
            if(position < mAdapter.items.size) {
                mAdapter.notifyItemInserted(position)
                mAdapter.notifyItemRangeChanged(position - 1, size - 1)
            }
            if (listAtBottom)
                mDatabind.recyclerView.smoothScrollToPosition(size - 1)
        }
    }

    /**
     * 请求页面消息数据
     */
    private fun fetchFeedMessageRequest(hint: Int, source: Int? = 1) {
        // hint and groupType are sent as strings; source defaults to 1.
        mViewModel.requestPageData(hint.toString(),groupType.toString(), source)
    }


    /**
     * 发送获取一条最新的消息
     */
    private fun requestOneFeedMessage() {
        // Requests one feed message only when none is loading, page data exists, the fragment is
        // visible and the network is up. Otherwise the request is dropped, not queued.
        LogUtil.d(TAG,
            "request_one_feed_message:${mViewModel.isFeedMessageLoading} ${mViewModel.pageData.value?.data != null}   $isVisible  ${NetworkUtil.isConnected(mActivity)}"
        )
        if (isDestroyedOrDetached()) return
        if (mViewModel.isFeedMessageLoading) return
        if (mViewModel.pageData.value?.data != null && isVisible) {
            if (!NetworkUtil.isConnected(mActivity)) return
            if (!isVisible || isDestroyedOrDetached()) return
            mViewModel.requestFeedMessage()
        }
    }

    /**
     * 更新从结果页返回的次数
     */
    private fun updateBackFromResultCount() {

        // Counts returns from the result page under KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT and
        // shows ad 10015 once every cpad_switch_reward_run_view returns. With threshold 2, the
        // first return stores 1, and the second shows the ad and stores 0. A threshold of 0 or
        // less turns counting off.
        val curBackFromResultNum = pageBean?.cpad_switch_reward_run_view ?: 0
        if (curBackFromResultNum > 0) {
            //获取返回的次数
            var backFromCount = SpUtil.getInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", 0)
            //如果阈值发生了变化 重置为0
            if (backFromResultNum != curBackFromResultNum) {
                backFromResultNum = curBackFromResultNum
                backFromCount = 0
            }
            backFromCount++
            LogUtil.d(TAG, "back_from_count=$backFromCount  curBackFromResultNum=$curBackFromResultNum")
            if (backFromCount >= curBackFromResultNum) {
                AdHelper.showAd(mActivity, 10015)
                backFromCount = 0
            }
            SpUtil.putInt("KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT", backFromCount)
        }

    }

    /**处理新人红包是否过期的结果**/
    private fun onNewerRedExpireResult(expireBean: ChatGroupNewerRedExpireBean?) {

        // Only is_expire false takes the newer red, behind a loading dialog. True or missing marks
        // the red expired (status 3), clears the take-in-progress flag and allows random messages
        // again.
        if (isDestroyedOrDetached()) return

        if (expireBean == null) return

        if (expireBean.is_expire == false) {
            activity?.let { LoadingHelper.showLoading(it, "正在领取中") }
            mViewModel.takeNewerRed()
        } else {
            redPending = false
            updateRedEnvelopeStatus(currentRedEnvelope, 3)
            readyForRandomMessage = true
            startOneRandomMessage(9)
        }
    }

    /**添加消息到列表**/
    @SuppressLint("NotifyDataSetChanged")
    private fun appendMessage(bean: ChatGroupMessageBean?, list: MutableList<Any>) : MutableList<Any>? {
        // Converts a server message into its row class through a Gson round trip chosen by type: 1
        // red, 2 left text, 3 right text, 4 ad. Reds start at hb_status 1, and each row gets
        // groupType. Other types are parsed as a plain Object. A conversion failure is caught by
        // runCatching and the row is skipped. Returns null for a null bean, otherwise the same
        // list.
        bean ?: return null
        //红包类型
        if (bean.type == 1)
            bean.hb_status = 1
        bean.group_type = groupType
        val str = gson.toJson(bean)
        val clazz = when(bean.type){
            1 -> MessageLeftRedEnvelopeBean::class.java
            2 -> MessageLeftTextBean::class.java
            3 -> MessageRightTextBean::class.java
            4 -> MessageLeftADBean::class.java
            else -> Any::class.java
        }

        kotlin.runCatching {
            val itemBean = gson.fromJson(str, clazz)
            list.add(itemBean)
        }
        return list
    }


    /**处理下一个红包消息**/
    private fun handleNextRedMessageResult(item: ChatGroupGetNextRedBean?) {
        // Appends the first next red. finish true shows the run-out toast and stops. A null or
        // empty response sets pendingNextRed, so the next checkNextRed retries. In group 3 the new
        // red starts its countdown.
        if (isDestroyedOrDetached()) return

        if (item?.finish == true) {
            ToastHelper.show(getString(R.string.chat_group_tip_red_run_out))
            return
        }

        val size = item?.list?.size ?: 0

        if (item == null || size <= 0 ) {
            pendingNextRed = true
            return
        }

        val bean = item.list?.get(0)
        messageList = appendMessage(bean, messageList!!)

        mAdapter.items = messageList!!

        val listSize = messageList?.size ?: 0
        if (listSize > 1) {
            val position = listSize - 1
            mAdapter.notifyItemInserted(position)
            mAdapter.notifyItemRangeChanged(position - 1, position)
            if (listAtBottom)
                mDatabind.recyclerView.smoothScrollToPosition(position)
        }

        val redPosition = item.list?.indexOfFirst { it.type == 1 }
        if(groupType == 3 && redPosition != -1)
            startSpellSpeedCountDown()

    }

    /**
     * Counts down the oldest open red in group 3 and, when it reaches zero, asks for the next red.
     * Does nothing while a countdown is unfinished, or when no open red has a positive expire.
     */
    private fun startSpellSpeedCountDown(){

        LogUtil.d(TAG,"spell_speed_group_count_down_job:${countDownJob?.isCompleted}  ${countDownJob?.isCancelled} ${countDownJob?.isActive}")
        //倒计时未结束时不重复开启
        if (countDownJob?.isCompleted == false) return
        //获取第一个未领取的红包
        var listFirstBean: MessageLeftRedEnvelopeBean? = null
        for (i in 0 until mAdapter.items.size) {
            val bean = if (mAdapter.items[i] is MessageLeftRedEnvelopeBean) mAdapter.items[i] as MessageLeftRedEnvelopeBean else null
            if (bean != null && bean.hb_status == 1) {
                listFirstBean = bean
                break
            }
        }
        var expire = listFirstBean?.expire ?: 0
        LogUtil.d(TAG,"spell_speed_group_count_down:$expire")
        // Counts down the first red envelope still at hb_status 1, lowering its expire field by
        // one every second on the main thread. For example, expire 30 finishes after about 30 s.
        if (listFirstBean != null && expire > 0) {
            //开启倒计时
            countDownJob = lifecycleScope.launch {
                while (expire > 0) {
                    delay(1000L)
                    expire--
                    listFirstBean.expire = expire
                }
            }
            // A normal finish passes null, which marks a next red as wanted and tries to fetch it.
            // A cancel passes a CancellationException, so no fetch happens. This handler runs on
            // the main thread, where the job ran.
            countDownJob?.invokeOnCompletion {
                LogUtil.d(TAG, "start_next_red:${it?.localizedMessage}  ${it?.message}")
                if(it == null){
                    pendingNextRed = true
                    checkNextRed()
                }
            }
        }

    }

    /**拉取下一个红包**/
    @Synchronized
    private fun checkNextRed() {
        // Sends the next-red request only when one is pending and the fragment is visible and
        // online. The flag clears just before sending, so an offline call keeps it for
        // onNetworkChanged.
        if (!pendingNextRed || isDestroyedOrDetached() || !isVisible)
            return

        if (NetworkUtil.isConnected(mActivity)) {
            pendingNextRed = false
            mViewModel.requestNextRed(groupType.toString())
        }
    }

    /**页面余额等信息刷新回调*/
    private fun handleRefreshBeanChanged(pageRefreshBean: ChatGroupPageRefreshBean?) {
        // Replaces refreshBean with the refreshed balance and tasks, then redraws the progress.
        if (isDestroyedOrDetached()) return
        val bean = pageRefreshBean ?: return
        refreshBean = bean
        updateMoneyProgress()
    }

    /**网络变化监听事件**/
    private fun onNetworkChanged() {
        // Connectivity changes within 800 ms of the last one are ignored. Each handled change
        // retries a random message, and group 3 also retries a pending next red.
        if (!ClickUtil.canClick("networkChange", 800)) return
        startOneRandomMessage(8)
        if (groupType == 3)
            checkNextRed()
    }


    /**检查红包是否可以领取**/
    private fun isRedEnvelopeValid(redEnvelope: MessageLeftRedEnvelopeBean?): Boolean {
        // Rejects a tap, with a toast, in three cases: the tapped red is the current one and its
        // status is 2 to 5; an expiry check is running for a current newer red; or any take is in
        // progress. A first tap on a new red faces only the last two checks, and those use the
        // previous currentRedEnvelope's type.
        if (redEnvelope?.hongbao_id == currentRedEnvelope?.hongbao_id) {
            //已领取或者已失效的红包直接提示
            val errMsg = when (currentRedEnvelope?.hb_status) {
                2 -> "该红包已领取！"
                3 -> "该红包已过期！"
                4 -> "该红包已失效！"
                5 -> "该红包已领完！"
                else -> ""
            }
            if (TextUtils.isEmpty(errMsg).not()) {
                ToastHelper.show(errMsg)
                return false
            }
        }

        if (currentRedEnvelope?.hb_type == 3
            || currentRedEnvelope?.hb_type == 4
        ) {
            if (mViewModel.isCheckingNewerRed) {
                ToastHelper.show("该红包检测中，请勿重复操作！")
                return false
            }
        }

        //避免重复领取
        if (mViewModel.isTakingRed || mViewModel.isTakingNewerRed) {
            ToastHelper.show("该红包领取中，请勿重复领取！")
            return false
        }
        return true
    }


    /** 处理红包过期 **/
    private fun handleRedExpire(expire: Boolean) {
        // Only a true expiry flag, and only in groups 1 and 2, ends the last open red and clears
        // the take-in-progress flag.
        if (isDestroyedOrDetached() || !expire) return
        LogUtil.d(TAG,"get_one_random_msg333:expire")
        if(groupType != 1 && groupType != 2 )return

        markLastRedTaken()
        redPending = false

    }

    /**刷新红包状态**/
    private fun updateRedEnvelopeStatus(redEnvelope: MessageLeftRedEnvelopeBean?, status: Int) {
        // Finds the row by equals. A bean not in the list, or null, changes nothing.
        val index = mAdapter.items.indexOf(redEnvelope)
        if (index != -1 && mAdapter.items[index] is MessageLeftRedEnvelopeBean) {
            (mAdapter.items[index] as MessageLeftRedEnvelopeBean).hb_status = status
            mAdapter.notifyItemChanged(index)
        }
    }

    /**打开领取结果页**/
    private fun openResultPage(chatGroupResultBean: ChatGroupResultBean) {
        // Passes the result as JSON in the fragment arguments and starts it through
        // resultLauncher, so the return lands in handleResultLauncher.
        chatGroupResultBean.group_type = groupType

        val resultFragment = ChatGroupResultFragment()
        resultFragment.arguments = bundleOf(
            "chat_group_take_red_result" to gson.toJson(
                chatGroupResultBean
            )
        )
        BaseReplaceFragmentActivity.start(
            resultFragment, mActivity, resultLauncher
        )
    }

    /**处理新人红包领取结果**/
    private fun onNewerRedResult(chatGroupResultBean: ChatGroupResultBean?) {
        // Marks the current newer red taken and flags that the return should send a new message.
        // It then opens the result page with is_newer_red set.
        if (isDestroyedOrDetached() || chatGroupResultBean == null) return

        redPending = false
        currentRedEnvelope?.hb_status = 2
        updateRedEnvelopeStatus(currentRedEnvelope, 2)
        pendingTakeRedResult = true
        chatGroupResultBean.is_newer_red = true
        openResultPage(chatGroupResultBean)
    }

    /**检测新人红包是否过期状态**/
    private fun checkNewerRedExpire(from: Int) {
        // from is only logged.
        LogUtil.d(TAG, "check_newer_red_expire:call_position=$from")
        LoadingHelper.showLoading(mActivity, "检测中")
        mViewModel.checkNewerRedExpire()
    }

    /**展示红包结果**/
    private fun showRedTakeResult(chatGroupResultBean: ChatGroupResultBean?) {
        // hb_type 2 reds show the arrival dialog at once, with needSendNewMsg only in group 3.
        // Other reds open the result page; in group 3, pendingTakeRedResult makes the return send
        // a new message.
        if (chatGroupResultBean == null) return

        if(currentRedEnvelope?.hb_type == 2){
            // A missing hongbao_money falls back to "0.00", and toPlainString avoids exponent
            // form.
            val number =
                BigDecimal(chatGroupResultBean.hongbao_money ?: "0.00").toPlainString()
            showRedArrivedDialog(number, groupType == 3)
        }else{
            if (groupType == 3) {
                pendingTakeRedResult = true
            }
            openResultPage(chatGroupResultBean)
        }

    }

    /**领取红包**/
    private fun takeCurrentRed(from: Int) {
        // from is only logged; the request carries the current red's id and the group type.
        LogUtil.d(TAG,"get_one_random_msg222:$from  ${currentRedEnvelope?.hongbao_id}")
        LoadingHelper.showLoading(mActivity, "正在领取中")
        mViewModel.takeRed(currentRedEnvelope?.hongbao_id ?: "",groupType.toString())

    }

    /**
     * Marks the current red taken and shows the result now if resumed, or on the next onResume.
     * Only groups 1 and 2 clear redPending, which matches where the tap handler sets it.
     */
    private fun handleRedResult(chatGroupResultBean: ChatGroupResultBean?) {
        if (isDestroyedOrDetached() || chatGroupResultBean == null) return

        currentRedEnvelope?.hb_status = 2
        updateRedEnvelopeStatus(currentRedEnvelope, 2)

        if (isResumed) {
            showRedTakeResult(chatGroupResultBean)
        } else {
            resumeUpdatePending = true
        }
        if (groupType == 1 || groupType == 2)
            redPending = false
    }

    /**显示红包到账弹框**/
    private fun showRedArrivedDialog(moneyStr: String, needSendNewMsg: Boolean? = false, backFromResultPage: Boolean? = false) {
        // Measures the money area while moneyRegionTop is not positive, and stores it under
        // KEY_CHAT_GROUP_MONEY_REGION_TOP. The first callback refreshes page info and may show the
        // small-red-packet ad for hb_type 2. It also counts a result-page return, and with
        // needSendNewMsg it allows a random message in group 1 or requests the next red in group
        // 3. The second callback opens the withdraw flow.
        if (moneyRegionTop <= 0) {

            val location = intArrayOf(0, 0)

            // getLocationInWindow fills the view's top-left in window pixels; index 1 is the y
            // used as the dialog's target.
            mDatabind.includeMoney.root.getLocationInWindow(location)

            moneyRegionTop = location[1]

            SpUtil.putInt("KEY_CHAT_GROUP_MONEY_REGION_TOP", moneyRegionTop)

            LogUtil.d(TAG, "money_region_x:${DensityUtil.px2dp(location[0])},y:${DensityUtil.px2dp(location[1])}")
        }
        ChatGroupRedArrivedDialog.show(
            mActivity,
            refreshBean?.user_money ?: "0.00",
            moneyStr,
            moneyRegionTop,
            {
                refreshPageInfo()
                if (currentRedEnvelope?.hb_type == 2) {
                    showSmallRedPacketTip()
                }
                if (backFromResultPage == true) {
                    updateBackFromResultCount()
                }
                if (needSendNewMsg == true) {
                    when (groupType) {
                        1 -> {
                            readyForRandomMessage = true
                            startOneRandomMessage(7)
                        }
                        3 -> {
                            pendingNextRed = true
                            checkNextRed()
                        }
                    }
                }
            },
            {
                mDatabind.itemClickListener?.onWithdrawClick()
            })
    }

    /**
     * Schedules one random-message request after ad_msg_rate seconds (5 if unset), so 8 waits 8000
     * ms. It does nothing while one is loading, before page data exists, or when the fragment is
     * hidden, offline or not ready. A new call cancels the pending delay and starts it over. from
     * is only logged.
     */
    @Synchronized
    private fun startOneRandomMessage(from: Int) {
        LogUtil.d(TAG,"start_one_random_message_call_position:$from")
        LogUtil.d(TAG,
            "start_one_random_message:${mViewModel.isRandomMessageLoading} ${mViewModel.pageData.value?.data != null}   isVisible=$isVisible  isResumed=$isResumed isHidden=$isHidden${NetworkUtil.isConnected(mActivity)}  $readyForRandomMessage"
        )
        if (isDestroyedOrDetached()) return
        if (mViewModel.isRandomMessageLoading) return
        if (mViewModel.pageData.value?.data != null && isVisible) {
            if (!NetworkUtil.isConnected(mActivity)) return
            if (!readyForRandomMessage) return

            randomMessageJob?.takeIf { it.isCancelled.not() || it.isCompleted.not() || it.isActive }
                ?.cancel()
            randomMessageJob = lifecycleScope.launch {
                delay((pageBean?.ad_msg_rate ?: 5) * 1000L)
                if (isVisible && !isDestroyedOrDetached()) {
                    // The from value is "2" while a red take is pending or in group 3, otherwise
                    // "0".
                    val fromValue = if (!redPending)
                        if (groupType == 3) "2" else "0"
                    else "2"

                    mViewModel.requestRandomMessage(groupType.toString(), fromValue)

                }
            }
        }

    }

}

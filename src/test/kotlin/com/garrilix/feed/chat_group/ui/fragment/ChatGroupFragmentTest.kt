/*
 * Checks the chat group page opened through ChatGroupJumpHelper against the local server: its
 * header, message list, timed messages, red envelopes, sending, cash task, entry ad, offline
 * handling and withdraw dialog. Rows are read from the MultiTypeAdapter behind recycler_view, so
 * assertions count and inspect items rather than views. Two clocks matter here. idle and idleFor
 * move the main looper's own clock so the page's timers fire, while waitUntil lets real time pass
 * so the server's answers, which come on other threads, get delivered; grows combines the two.
 * Each test instance starts its own server in a field initializer and stops it after the test.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.common.event.ChatGroupFinishEvent
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import com.garrilix.feed.helper.ChatGroupJumpHelper
import com.garrilix.feed.ui.dialog.ADPlanRedPaperDialog
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.test.startBackend
import com.garrilix.test.waitUntil
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.UserInfoManager
import java.math.BigDecimal
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatGroupFragmentTest {
    private var backend = startBackend()
    private lateinit var controller: ActivityController<BaseReplaceFragmentActivity>
    /**
     * Getters rather than stored values, so they always follow the activity built by the latest
     * open().
     */
    private val activity get() = controller.get()
    private val list get() = activity.findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Items in adapter order with the top of the list first; older history is inserted at index 0.
     */
    private val items get() = (list.adapter as MultiTypeAdapter).items

    @After
    fun stop() = backend.stop()

    private fun open(type: Int) {
        // The helper starts an activity on the application; the test takes that intent from the
        // application's queue of started activities and builds the page from it.
        ChatGroupJumpHelper.start(getApplication(), type, "群$type")
        val intent = shadowOf(getApplication()).nextStartedActivity
        // Shown before resumed, so the page's first answer finds it visible however fast the server is.
        controller = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).create().start().visible().resume()
        // Waits for the first answer to fill the list, then lets one second of page time pass
        // before the test goes on.
        waitUntil { items.isNotEmpty() }
        idle(1)
    }

    /**
     * getShownDialogs keeps dialogs after they are dismissed, so this can return a closed one;
     * null means no dialog with that positionId was ever shown.
     */
    private fun redPaper(positionId: Int) = ShadowDialog.getShownDialogs().firstOrNull {
        (it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? ADPlanRedPaperDialog)?.positionId == positionId
    }

    /**
     * idleFor runs every task that falls due within that span of the looper clock; idle(0) runs
     * only what is due now.
     */
    private fun idle(seconds: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Waits [seconds] of the page's clock and for the answer that follows. */
    private fun grows(seconds: Long): Int {
        val size = items.size
        idle(seconds)
        waitUntil { items.size > size }
        return items.size - size
    }

    /**
     * In list order, so destructuring takes the reds from top to bottom.
     */
    private val reds get() = items.filterIsInstance<MessageLeftRedEnvelopeBean>()

    private fun tapRed(red: MessageLeftRedEnvelopeBean) {
        val i = items.indexOf(red)
        list.scrollToPosition(i)
        // A row's view holder exists only once the row is laid out; 100 ms of looper time lets the
        // scroll and layout run, otherwise the !! fails.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
        list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.tv_msg).performClick()
    }

    /** The text of the latest plain dialog (the ad stand-ins' and the loading one's). */
    private fun plainDialogText() =
        (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as? TextView)?.text

    /** Opens the result page that the screen started, takes the money and returns with it. */
    private fun backFromResult() {
        // The result page is started only after a server answer, so the test waits until the page
        // has queued it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        val page = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, started).setup().get()
        // Runs the work posted while the result page set up, so btn_confirm acts on a ready page.
        idle(0)
        page.findViewById<View>(R.id.btn_confirm).performClick()
        // Robolectric does not carry results between activities built separately, so the result
        // code and intent are handed to the chat activity by hand.
        shadowOf(activity).receiveResult(started, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    /** Waits for the arrival dialog, checks it and closes it. */
    private fun arrives(money: String, balance: String) {
        // The title "+<amount>元" identifies the arrival dialog for this amount, and the message
        // gives the new balance.
        waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title)?.text == "+${money}元" }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("红包已到账，当前余额${balance}元", dialog.findViewById<TextView>(R.id.tv_message).text)
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        idle(1)
    }

    @Test
    fun openShowsTitleBalanceRowsProgressLoadsMoreAndFollowsRandomMessagesWithFeeds() {
        open(1)
        // The title joins the name passed to open with a number in brackets, 128 for group 1.
        assertEquals("群1(128)", text(R.id.tv_title))
        assertEquals("余额：0.00元", text(R.id.tv_money))
        assertEquals(listOf(MessageLeftTextBean::class.java, MessageRightTextBean::class.java, MessageLeftADBean::class.java,
            MessageLeftRedEnvelopeBean::class.java), items.map { it!!.javaClass }.distinct())
        assertEquals("0/1", text(R.id.tv_progress))

        list.scrollToPosition(0)
        idle(1)
        val t = SystemClock.uptimeMillis()
        val swipe = activity.findViewById<View>(R.id.pull_to_refresh_layout)
        // A press at y 100, dragged to 900 and released, is a long enough pull to start a refresh
        // of pull_to_refresh_layout.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)
            .forEach { (action, y) -> swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
        // Robolectric ends no view animation itself: end the spinner's, which reports the refresh.
        val spinner = (swipe as ViewGroup).children.first { it !== list }
        spinner.javaClass.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        // The refresh adds one page of four older messages above the rest, so items[0] is the
        // first message of page 2.
        assertEquals(4, grows(1))
        assertEquals("第2页的历史消息1", (items[0] as MessageLeftTextBean).msg)

        // Group 1 holds random messages back 10 s while the newer-user red shows.
        idle(10)
        // After those 10 s, the next 5 s bring exactly one message, and the list stays scrolled to
        // its end.
        assertEquals(1, grows(5))
        idle(1)
        assertFalse(list.canScrollVertically(1))
        // A touch on the list near its right edge; afterwards, new messages are still added but
        // the list no longer follows them, so once an ad row ends the list, it can scroll further
        // down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.width - 2f, 10f, 0))
        assertEquals(1, grows(5))
        grows(5)
        waitUntil { items.last() is MessageLeftADBean }
        idle(1)
        assertTrue(list.canScrollVertically(1))
    }

    @Test
    fun sendShowsOwnMessageThenReplyAndNothingToSayToasts() {
        open(2)
        // The input bar opens an input dialog; the typed text is trimmed, so " 你好 " becomes "你好"
        // before it shows as the user's own row.
        activity.findViewById<View>(R.id.include_input).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText(" 你好 ")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        val own = items.last() as MessageRightTextBean
        assertEquals("你好", own.msg)
        // The row carries the signed-in nickname, or 我 when there is none.
        assertEquals(UserInfoManager.getInstance().nickName ?: "我", own.name)
        waitUntil { items.last() is MessageLeftTextBean }
        // Each reply counts the messages sent so far: 第1条 here and 第2条 after the second send.
        assertEquals("收到，第1条回复，祝你手气好！", (items.last() as MessageLeftTextBean).msg)

        // Real time, not looper time, passes between these taps.
        Thread.sleep(800)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The send cleared the field, so a second confirm with nothing typed only shows the
        // chat_group_what_you_say toast.
        assertEquals(activity.getString(R.string.chat_group_what_you_say), ShadowToast.getTextOfLatestToast())

        // Closed with back, the dialog opens again from the input bar.
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
        activity.findViewById<View>(R.id.include_input).performClick()
        // The same dialog object shows again from the input bar, and it still sends.
        assertTrue(dialog.isShowing)
        Thread.sleep(800)
        dialog.findViewById<EditText>(R.id.et_input).setText("再来")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("再来", (items.last() as MessageRightTextBean).msg)
        waitUntil { items.last() is MessageLeftTextBean }
        assertEquals("收到，第2条回复，祝你手气好！", (items.last() as MessageLeftTextBean).msg)
    }

    @Test
    fun redsTakeByTheirPathsThenResultPageAndArrivalAndFinishEventTakesCurrent() {
        open(2)
        // Four reds, a to d from the top, are each taken a different way; the balance grows 0.10,
        // 0.20, 0.50, 0.80.
        val (a, b, c, d) = reds
        // c pays at once, with no dialog before the arrival.
        tapRed(c)
        arrives("0.10", "0.10")
        tapRed(b)
        // b shows a plain dialog first and pays after one second of page time.
        assertEquals("观看5s广告即可到账", plainDialogText())
        idle(1)
        arrives("0.10", "0.20")
        tapRed(a)
        // a shows a loading dialog, then opens the result page, where taking the money pays 0.30.
        assertEquals("广告加载中…", plainDialogText())
        idle(1)
        backFromResult()
        arrives("0.30", "0.50")
        // No red paper with positionId 10015 appears after this first result page; one shows only
        // after d below.
        assertEquals(null, redPaper(10015))
        assertEquals("余额：0.50元", text(R.id.tv_money))
        tapRed(a)
        // A red that was already taken only shows a toast when tapped again.
        assertEquals("该红包已领取！", ShadowToast.getTextOfLatestToast())

        tapRed(d)
        val fragment = activity.supportFragmentManager.fragments[0]
        // After d is tapped, a ChatGroupFinishEvent carrying the page fragment's hashCode and two
        // numbers is posted, and the page then goes on to d's result page.
        EventBus.getDefault().post(ChatGroupFinishEvent(fragment.hashCode(), 24002, 10002))
        backFromResult()
        arrives("0.30", "0.80")
        val redPaper = redPaper(10015)!!
        redPaper.findViewById<View>(R.id.btn_close).performClick()
        assertFalse(redPaper.isShowing)
    }

    @Test
    fun newerRedIsCheckedThenTakenToResultPageOrMarkedExpired() {
        // Group 1 starts with a single red, and taking it pays 0.88.
        open(1)
        tapRed(reds.single())
        idle(1)
        backFromResult()
        arrives("0.88", "0.88")
        // After that arrival, one more message follows within 5 s.
        assertEquals(1, grows(5))

        // The first half took the red on this server, so a new server replaces it before group 1
        // is opened again.
        backend.stop()
        backend = startBackend()
        open(1)
        val newer = reds.single()
        // This time 10 s of page time and one message pass before the tap.
        idle(10)
        grows(5)
        tapRed(newer)
        idle(1)
        // The tap's check answers asynchronously and sets hb_status to 3; a second tap then only
        // toasts that the red has expired.
        waitUntil { newer.hb_status == 3 }
        tapRed(newer)
        assertEquals("该红包已过期！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun group3FirstRedCountsDownThenNextRedIsAppendedAndRecreationKeepsTheGroup() {
        open(3)
        // Three seconds of page time run the first red's countdown down to expire 0, and a second
        // red is then appended at the end of the list.
        idle(3)
        waitUntil { reds.size == 2 }
        assertEquals(0, reds[0].expire)
        assertEquals(reds[1], items.last())

        // Recreated, as after a rotation, the page asks for the same group again.
        controller.recreate()
        waitUntil { items.isNotEmpty() }
        // The recreated page shows group 3 again, with 184 in brackets.
        assertEquals("群3(184)", text(R.id.tv_title))
    }

    @Test
    fun cashTaskToastsOrShowsVideosLeftAndLotteryPaysAndRefreshes() {
        open(3)
        // Group 3 has no cash task, so the tap only shows a toast.
        click(R.id.btn_cash)
        assertEquals("暂无现金打款任务！", ShadowToast.getTextOfLatestToast())
        open(2)
        Thread.sleep(800)
        click(R.id.btn_cash)
        // Group 2 reports one video left and one payout left today.
        assertEquals("再看1个视频即可打款，今日还有1次打款机会",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message).text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        // Taking reds[1] after the confirm counts as the missing video, so progress turns to 1/1.
        tapRed(reds[1])
        idle(1)
        arrives("0.10", "0.10")
        waitUntil { text(R.id.tv_progress) == "1/1" }

        Thread.sleep(800)
        click(R.id.btn_cash)
        // idle(0) lets the NineLotteryFragment dialog fragment commit, so its view exists.
        idle(0)
        val lottery = (activity.supportFragmentManager.findFragmentByTag("NineLotteryFragment") as DialogFragment).requireView()
        lottery.findViewById<View>(R.id.btn_confirm).performClick()
        // The hidden progress row shows that the lottery result has arrived.
        waitUntil { activity.findViewById<View>(R.id.include_money_withdraw_progress).visibility == View.GONE }
        assertEquals("抽中1.88元，已打款到余额", lottery.findViewById<TextView>(R.id.tv_message).text)
        assertEquals("恭喜获得\n1.88元", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        idle(0)
        // btn_positive on the congratulation dialog also removes NineLotteryFragment.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("NineLotteryFragment"))
        idle(1)
        // The lottery's 1.88 adds to the 0.10 from the red: 1.98.
        assertEquals("余额：1.98元", text(R.id.tv_money))
        Thread.sleep(800)
        click(R.id.btn_cash)
        // Today's one payout is used up, so a further tap only shows a toast.
        assertEquals("今日打款机会已用完，请明日再来！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backFinishesEntryAdFollowsItsSwitchAndNetworkChangeResumesRandomMessages() {
        open(2)
        // Group 2 shows no entry red paper 10014; group 1 below does.
        assertEquals(null, redPaper(10014))
        val manager = getApplication().getSystemService(ConnectivityManager::class.java)
        val online = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // From here the device is offline: one message still arrives, then the list stays
        // unchanged for 15 s of page time.
        connectivity.setActiveNetworkInfo(null)
        grows(5)
        val size = items.size
        idle(15)
        assertEquals(size, items.size)
        connectivity.setActiveNetworkInfo(online)
        // Restoring the network and sending the connectivity broadcast brings messages back within
        // 5 s.
        getApplication().sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        assertEquals(1, grows(5))
        click(R.id.btn_back)
        assertTrue(activity.isFinishing)

        open(1)
        // The entry red paper's btn_positive closes it and opens a plain dialog whose text names
        // 10014.
        redPaper(10014)!!.findViewById<View>(R.id.btn_positive).performClick()
        assertFalse(redPaper(10014)!!.isShowing)
        assertEquals("广告 10014\n点击关闭", plainDialogText())
    }

    @Test
    fun withdrawButtonOpensWithdrawDialogWithPageBalanceAndClosingItRefreshes() {
        open(2)
        click(R.id.btn_withdraw)
        // idle(0) runs the commit that shows the withdraw dialog.
        idle(0)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog shows the page's 0.00 balance as 0.0, together with a task progress of 0/10.
        assertEquals("余额 0.0元\n红包提现任务 0/10", dialog.findViewById<TextView>(R.id.tv_money).text.toString())
        backend.money = BigDecimal("1.00")
        // The server balance changes before closing, and closing makes the page read it again, so
        // tv_money ends at 1.00.
        dialog.findViewById<View>(R.id.btn_close).performClick()
        waitUntil { text(R.id.tv_money) == "余额：1.00元" }
    }
}

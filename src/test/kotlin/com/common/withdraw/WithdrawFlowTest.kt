/*
 * Drives the withdraw flow under Robolectric against a local server. Each test sets the server's
 * balance, withdrawal count and bound pay types beforehand and reads them back afterwards. A flow
 * starts either from WithdrawFragment's btn_withdraw or from WithdrawEntryHelper.showWithdraw over
 * an empty Fragment, and both lead to the pay type dialog. From there the tip, bind, verify, ad
 * and success dialogs follow, depending on the server state. Dialogs are found through
 * ShadowDialog's latest dialog, and every step that waits on a server answer goes through
 * waitUntil, which pumps the main looper until the expected view or value turns up.
 */
package com.common.withdraw

import android.Manifest
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.common.withdraw.tixian.WithdrawFragment
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.garrilix.stub.BackendServer
import com.garrilix.test.startBackend
import com.garrilix.test.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AdConfig
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class WithdrawFlowTest {
    /**
     * Replaced in every setUp with a newly started server; tests change its fields directly to set
     * up the case they need.
     */
    private lateinit var backend: BackendServer
    /**
     * Every activity that host builds, in order; tests that open the page more than once leave
     * several here, and tearDown ends them all.
     */
    private val controllers = ArrayList<ActivityController<BaseReplaceFragmentActivity>>()
    /**
     * Becomes true only through the close callback given to showWithdraw in withdrawFromDialog.
     */
    private var dismissed = false

    @Before
    fun setUp() {
        backend = startBackend()
        // Default balance for every test; the 5.0 amounts asserted in the ad and success dialogs
        // come from it, and tests needing another case overwrite it before opening a screen.
        backend.money = BigDecimal("5.00")
        // Held for the whole test, so no screen opened later meets a missing READ_PHONE_STATE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    @After
    fun tearDown() {
        // setup() left each activity resumed, so each one is taken down through pause, stop and
        // destroy in lifecycle order.
        controllers.forEach { it.pause().stop().destroy() }
        // AdConfig is a shared object; one test switches ads off, and without this reset, later
        // tests in the same process would run without their ads.
        AdConfig.enabled = true
        backend.stop()
    }

    private fun host(fragment: Class<out Fragment>): BaseReplaceFragmentActivity {
        // setup() runs create, start and resume and makes the activity visible; the intent names
        // the fragment class to host, with no arguments.
        val controller = Robolectric.buildActivity(
            BaseReplaceFragmentActivity::class.java,
            BaseReplaceFragmentActivity.intent(RuntimeEnvironment.getApplication(), fragment, null)
        ).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** Opens the withdraw page and taps withdraw; the pay type dialog shows. */
    private fun withdrawFromPage(): BaseReplaceFragmentActivity {
        val activity = host(WithdrawFragment::class.java)
        // tv_money stays empty until the page's balance has loaded; tapping earlier could act
        // before the server answered.
        waitUntil { text(activity.findViewById(R.id.tv_money)).isNotEmpty() }
        activity.findViewById<View>(R.id.btn_withdraw).performClick()
        return activity
    }

    /** Withdraws by WeChat from the page; WeChat is not bound, so the bind dialog shows. */
    private fun unboundWechatFromPage() {
        withdrawFromPage()
        click(R.id.tab_wechat)
        click(R.id.btn_confirm)
        // iv_pay_icon exists only in the bind dialog, so its presence shows the unbound pay type
        // was detected.
        waitForDialogWith(R.id.iv_pay_icon)
    }

    /** Shows the withdraw dialog from WithdrawEntryHelper and taps withdraw. */
    private fun withdrawFromDialog() {
        // A plain Fragment gives showWithdraw a fragment to attach to; it is the only fragment,
        // hence fragments[0]. The numbers and the callback are passed through exactly as the
        // helper takes them.
        val activity = host(Fragment::class.java)
        WithdrawEntryHelper.getInstance()
            .showWithdraw(activity, activity.supportFragmentManager.fragments[0], 5.0, 3, 1) { dismissed = true }
        // The withdraw dialog may appear only after a server answer, so the tap waits for a
        // showing dialog.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        latest().findViewById<View>(R.id.btn_withdraw).performClick()
    }

    /**
     * Still returns a dialog after it is dismissed, until another one is shown; tests rely on this
     * to check that a closed dialog was the last one shown.
     */
    private fun latest(): Dialog = ShadowDialog.getLatestDialog()

    private fun text(view: TextView) = view.text.toString()

    /**
     * The first child of the content frame is the view the dialog passed to setContentView.
     */
    private fun content() = latest().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /** The text of a plain ad placeholder. */
    private fun contentText() = (content() as? TextView)?.text.toString()

    private fun tapContent() = content().performClick()

    /** The resource the success dialog's pay-type icon was made from. */
    private fun successPayIcon() =
        shadowOf(latest().findViewById<TextView>(R.id.tv_pay_type).compoundDrawablesRelative[0]).createdFromResId

    private fun click(id: Int) = latest().findViewById<View>(id).performClick()

    /**
     * Requiring isShowing stops a dismissed dialog that still holds the view from ending the wait;
     * the id tells which dialog is up, since findViewById gives null in any other.
     */
    private fun waitForDialogWith(id: Int) = waitUntil { latest().isShowing && latest().findViewById<View>(id) != null }

    @Test
    fun tipDialogSaysWhetherBalanceOrWithdrawalsRanOut() {
        // With a 0.10 balance, confirm ends in the tip dialog whose title names the balance, and
        // that dialog's confirm closes it.
        backend.money = BigDecimal("0.10")
        withdrawFromPage()
        click(R.id.btn_confirm)
        waitForDialogWith(R.id.tv_title)
        assertEquals("账户红包余额不足", text(latest().findViewById(R.id.tv_title)))
        click(R.id.btn_confirm)
        assertFalse(latest().isShowing)

        // The first attempt left 0.10, so the balance is restored and only withdrawNum 3 now
        // blocks the withdrawal; this gives the other title, closed this time by cancel.
        backend.money = BigDecimal("5.00")
        backend.withdrawNum = 3
        withdrawFromPage()
        click(R.id.btn_confirm)
        waitForDialogWith(R.id.tv_title)
        assertEquals("可提现次数不足", text(latest().findViewById(R.id.tv_title)))
        click(R.id.btn_cancel)
        assertFalse(latest().isShowing)
    }

    @Test
    fun payTypeDialogPreselectsAlipaySwitchesTabsAndCancels() {
        withdrawFromDialog()
        waitForDialogWith(R.id.tab_alipay)
        val dialog = latest()
        // tab_alipay starts selected with layout_alipay shown; switching tabs hides it and shows
        // layout_wechat.
        assertTrue(dialog.findViewById<View>(R.id.tab_alipay).isSelected)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.layout_alipay).visibility)
        click(R.id.tab_wechat)
        assertTrue(dialog.findViewById<View>(R.id.tab_wechat).isSelected)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layout_alipay).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.layout_wechat).visibility)
        click(R.id.btn_cancel)
        assertFalse(dialog.isShowing)
        // Cancel shows nothing new: the dismissed pay type dialog is still the latest one.
        assertTrue(latest() === dialog)
    }

    @Test
    fun unboundPayTypeIsNamedAndConfirmBindsThatType() {
        // No pay type is bound yet, so confirming on the preselected tab leads to the bind dialog;
        // its confirm binds type 2 and the flow reaches the success dialog.
        withdrawFromDialog()
        waitForDialogWith(R.id.tab_alipay)
        click(R.id.btn_confirm)
        waitForDialogWith(R.id.iv_pay_icon)
        assertEquals("支付宝打款失败", text(latest().findViewById(R.id.tv_title)))
        click(R.id.btn_confirm)
        waitForDialogWith(R.id.tv_task_desc)
        assertEquals(setOf(2), backend.boundPayTypes)

        // The first withdrawal used up the balance, so it is refilled before the second round.
        backend.money = BigDecimal("5.00")
        backend.withdrawNum = 0 // no ad before this withdrawal
        unboundWechatFromPage()
        assertEquals("微信打款失败", text(latest().findViewById(R.id.tv_title)))
        // Cancelling the bind dialog binds nothing: the set still holds only 2.
        click(R.id.btn_cancel)
        assertFalse(latest().isShowing)
        assertEquals(setOf(2), backend.boundPayTypes)

        unboundWechatFromPage()
        // Confirming in the tab_wechat flow adds type 1, and the success dialog carries the
        // icon_success_wx icon.
        click(R.id.btn_confirm)
        waitForDialogWith(R.id.tv_task_desc)
        assertEquals(setOf(1, 2), backend.boundPayTypes)
        assertEquals(R.mipmap.icon_success_wx, successPayIcon())
    }

    @Test
    fun bigAmountShowsServerVerifyTextAndItsButtonContinues() {
        // With 20.00 and type 2 bound, confirm leads to the verify dialog, whose message quotes
        // the amount as 20.0.
        backend.money = BigDecimal("20.00")
        backend.boundPayTypes.add(2)
        withdrawFromPage()
        click(R.id.btn_confirm)
        waitForDialogWith(R.id.verify_btn)
        assertEquals("本次提现20.0元，需验证本机后到账", text(latest().findViewById(R.id.tv_msg)))
        // closeIv closes the dialog without withdrawing, so the second attempt starts from the
        // same balance and count.
        click(R.id.closeIv)
        assertFalse(latest().isShowing)

        withdrawFromPage()
        click(R.id.btn_confirm)
        waitForDialogWith(R.id.verify_btn)
        click(R.id.verify_btn)
        // verify_btn carries on: the server records one withdrawal and the balance drops to zero.
        waitUntil { backend.withdrawNum == 1 }
        assertEquals(0, backend.money.signum())
    }

    @Test
    fun adBeforeWithdrawingContinuesTheWithdrawalWhenItClosesOrAtOnceWithAdsOff() {
        // A count of 1 puts an ad before this withdrawal; its text names the 5.0 amount and the
        // tab_alipay pay type.
        backend.withdrawNum = 1
        backend.boundPayTypes.add(2)
        withdrawFromPage()
        click(R.id.btn_confirm)
        waitUntil { contentText().startsWith("看完广告，5.0元即提现到支付宝") }
        // Tapping the first ad closes it, and a second one whose text starts with 广告 appears;
        // closing that finishes the withdrawal and raises the count to 2.
        tapContent()
        waitUntil { contentText().startsWith("广告") }
        tapContent()
        waitUntil { backend.withdrawNum == 2 }

        backend.money = BigDecimal("5.00")
        // With ads switched off, the same path withdraws at once, taking the count from 2 to 3.
        AdConfig.enabled = false
        withdrawFromPage()
        click(R.id.btn_confirm)
        waitUntil { backend.withdrawNum == 3 }
    }

    @Test
    fun successDialogShowsTheWithdrawalAndClosingRunsTheCallback() {
        // With a count of 1 and type 1 bound, choosing tab_wechat in the dialog path brings an ad,
        // and closing the ad shows the success dialog.
        backend.withdrawNum = 1
        backend.boundPayTypes.add(1)
        withdrawFromDialog()
        click(R.id.tab_wechat)
        click(R.id.btn_confirm)
        waitUntil { contentText().startsWith("广告") }
        tapContent()
        waitForDialogWith(R.id.tv_task_desc)
        assertEquals("+5.0", text(latest().findViewById(R.id.tv_money)))
        assertEquals("收到一个新的提现任务\n今日还可提现1次", text(latest().findViewById(R.id.tv_task_desc)))
        // The subtitle counts this withdrawal (1 + 1 = 2) and shows the balance emptied.
        assertEquals("已提现2次，余额0.00元", text(latest().findViewById(R.id.tv_subtitle)))
        assertEquals(R.mipmap.icon_success_wx, successPayIcon())
        assertEquals(0, backend.money.signum())
        click(R.id.btn_cancel)

        // getShownDialogs keeps every dialog shown in the test; the one holding btn_close is the
        // withdraw dialog from showWithdraw, and closing it runs the callback that sets dismissed.
        ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.btn_close) != null }
            .findViewById<View>(R.id.btn_close).performClick()
        assertTrue(dismissed)
    }

    @Test
    fun successConfirmOpensWithdrawTaskDialogWhoseButtonClosesItThroughTheInvokers() {
        // The count is left at its start and type 2 is bound, so confirm goes straight to the
        // success dialog with no ad.
        backend.boundPayTypes.add(2)
        withdrawFromPage()
        click(R.id.btn_confirm)
        waitForDialogWith(R.id.tv_task_desc)
        click(R.id.btn_confirm)
        // The task dialog opened by the success dialog's confirm reports how many withdrawals are
        // left today.
        assertEquals("新的提现任务\n今日还可提现2次", text(latest().findViewById(R.id.tv_content)))
        click(R.id.btn_positive)
        assertFalse(latest().isShowing)
    }
}

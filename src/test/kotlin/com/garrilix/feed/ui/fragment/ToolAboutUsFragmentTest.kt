/*
 * Opens ToolAboutUsFragment in BaseReplaceFragmentActivity and checks its fixed texts, the back
 * button, the privacy row that acts only for a signed-in user, and the agreement and SDK rows that
 * open WebViewActivity. No server is involved. The expected web addresses come from
 * WebUrlUtils.getH5Url, so they follow whatever h5BaseUrl holds.
 */
package com.garrilix.feed.ui.fragment

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.R
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.hjq.bar.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.UserInfoManager
import unnamed.WebUrlUtils

@RunWith(RobolectricTestRunner::class)
class ToolAboutUsFragmentTest {

    private fun open(): BaseReplaceFragmentActivity {
        val intent = BaseReplaceFragmentActivity.intent(
            RuntimeEnvironment.getApplication(), ToolAboutUsFragment::class.java, null
        )
        val activity = Robolectric.buildActivity(BaseReplaceFragmentActivity::class.java, intent).setup().get()
        // One second of looper time lets work the page posts or delays at start-up finish before
        // any check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    @Test
    fun screenShowsTitleVersionAndSloganAndBackFinishes() {
        val activity = open()
        val titleBar = activity.findViewById<TitleBar>(R.id.title_bar)
        assertEquals("关于我们", titleBar.titleView.text.toString())
        assertEquals("v1.0.0", activity.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("利是好彩来", activity.findViewById<TextView>(R.id.tv_slogan).text.toString())
        // The title bar's left view acts as the back button.
        titleBar.leftView.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privacyRowOpensDialogOnlyWhenSignedInAndItsButtonOpensAppSettings() {
        val activity = open()
        activity.findViewById<View>(R.id.row_privacy).performClick()
        // Signed out, the tap shows no dialog at all: none has been shown in this test, so the
        // latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog())

        // Signs in through the shared UserInfoManager, so the same tap now opens the dialog.
        UserInfoManager.getInstance().signIn("小明", null)
        activity.findViewById<View>(R.id.row_privacy).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        val started = shadowOf(activity).nextStartedActivity
        // The dialog's confirm opens the system app-details screen, with the app's package given
        // as a package: URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.action)
        assertEquals("package:com.garrilix.feed", started.dataString)
    }

    @Test
    fun agreementAndSdkRowsOpenWebPagesWithTheirTitles() {
        val activity = open()
        // Each label serves as both the key of the page address and the title passed to
        // WebViewActivity; nextStartedActivity takes each intent off the queue, so every pass
        // reads its own.
        for ((row, label) in listOf(R.id.row_user_agreement to "用户协议", R.id.row_third_party_sdk to "第三方SDK列表")) {
            activity.findViewById<View>(row).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, started.component?.className)
            assertEquals(WebUrlUtils.getH5Url(label), started.getStringExtra(WebViewActivity.EXTRA_URL))
            assertEquals(label, started.getStringExtra(WebViewActivity.EXTRA_TITLE))
        }
    }
}

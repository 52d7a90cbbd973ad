/*
 * Shows an about screen. initData puts the app version and a fixed slogan into the view model, and
 * initView binds that view model and a ProxyClick handler to the layout, sets the title and makes
 * the title bar's left button finish the host activity. ProxyClick opens a popup dialog for
 * logged-in users, or opens web pages whose URLs come from WebUrlUtils.
 */
package com.garrilix.feed.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.ToolAboutUsFragmentBinding
import com.garrilix.feed.ui.dialog.WithdrawPrivacyDialog
import com.garrilix.feed.viewmodel.ToolAboutUsViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.lxj.xpopup.XPopup
import unnamed.AppUtils
import unnamed.UserUtils
import unnamed.WebUrlUtils

/**
 * 关于我们
 */
class ToolAboutUsFragment : BaseDbFragment<ToolAboutUsViewModel, ToolAboutUsFragmentBinding>() {

    override fun initData() {
        // Prefixes the version name with "v", so "1.2.0" is shown as "v1.2.0".
        mViewModel.versionName.value = "v${AppUtils.getAppVersionName()}"
        mViewModel.slogan.value = "利是好彩来"
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        mDatabind.click = ProxyClick()
        mDatabind.includeTitle.titleBar.setTitle("关于我们")
        mDatabind.includeTitle.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                // activity is null once the fragment is detached, and the safe call then does
                // nothing.
                activity?.finish()
            }
        })
    }

    inner class ProxyClick {
        fun showWithdrawPrivacyDialog() {
            // Users who are not logged in get no dialog and no message.
            if(!UserUtils.isLogin()) {
                return
            }
            val popupView = XPopup.Builder(activity).asCustom(WithdrawPrivacyDialog(mActivity) {
                val intent = Intent()
                // This action with a "package:" URI opens this app's details page in the system
                // settings, and it runs only when the dialog calls its callback.
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.parse("package:${mActivity.packageName}")
                mActivity.startActivity(intent)
            })

            popupView.show()
        }

        fun openUserAgreement() {
            // The same title string both picks the URL from WebUrlUtils and is passed to the web
            // page screen.
            WebViewActivity.start(
                mActivity,
                WebUrlUtils.getH5Url("用户协议"),
                "用户协议",
                true
            )
        }

        fun openThirdPartySdkList() {
            WebViewActivity.start(
                mActivity,
                WebUrlUtils.getH5Url("第三方SDK列表"),
                "第三方SDK列表",
                true
            )
        }
    }
}

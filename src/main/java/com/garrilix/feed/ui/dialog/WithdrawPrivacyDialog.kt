/*
 * Shows the withdraw permission notice in its own layout. Unlike the other popups, its button
 * takes a plain lambda listener rather than a ClickWeaver one.
 */
package com.garrilix.feed.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import com.garrilix.feed.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * Explains the permission that withdrawing needs; its button runs onConfirm.
 */
@SuppressLint("ViewConstructor")
class WithdrawPrivacyDialog(activity: Activity, private val onConfirm: () -> Unit) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_withdraw_privacy

    override fun onCreate() {
        super.onCreate()
        contentView.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            // The dialog is dismissed first, then onConfirm runs.
            dismiss()
            onConfirm()
        }
    }
}

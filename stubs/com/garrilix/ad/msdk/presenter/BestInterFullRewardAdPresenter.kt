// Stand-in for the ad SDK's interstitial, which is not rebuilt here: a plain full-screen
// placeholder that reports its show and its close to the listener.
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import unnamed.AdListener

class BestInterFullRewardAdPresenter private constructor() {

    fun showAd(activity: Activity, adUnitId: String, listener: AdListener) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(TextView(activity).apply {
            text = "广告 $adUnitId\n点击关闭"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setOnClickListener { dialog.dismiss() }
        })
        dialog.setOnDismissListener { listener.onAdClose() }
        dialog.show()
        listener.onAdShow()
    }

    companion object {
        private val instance = BestInterFullRewardAdPresenter()

        @JvmStatic
        fun getInstance(activity: Activity): BestInterFullRewardAdPresenter = instance
    }
}

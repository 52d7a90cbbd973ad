// Stand-in for the ad shown before a red envelope opens (ads are not rebuilt here): a plain
// dialog with the tip for one second, then the callback.
package com.garrilix.common.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.widget.TextView

object ADTransitionDialog {
    fun show(activity: Activity?, onEnd: () -> Unit) = showWithTip(activity, "广告加载中…", onEnd)

    fun showWithTip(activity: Activity?, tip: String, onEnd: () -> Unit) {
        activity ?: return
        val dialog = Dialog(activity)
        dialog.setContentView(TextView(activity).apply { text = tip; setPadding(48, 48, 48, 48) })
        dialog.setCancelable(false)
        dialog.show()
        Handler(Looper.getMainLooper()).postDelayed({
            dialog.dismiss()
            onEnd()
        }, 1000)
    }
}

/*
 * Announces a new withdraw task in the shared reward layout, with a single button to go and do it.
 * That button's listener goes through ClickWeaver like the other popups. Its companion onClick
 * only dismisses, so nothing else follows from accepting.
 */
package com.garrilix.feed.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.core.CenterPopupView
import org.aspectj.lang.JoinPoint
import unnamed.ClickWeaver

/** The new withdraw task that a withdrawal brings. */
@SuppressLint("ViewConstructor")
class WithdrawTaskDialog(activity: Activity, private val taskDesc: String?) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_reward

    override fun onCreate() {
        super.onCreate()
        // The string template prints a null taskDesc as the text null under the heading.
        contentView.findViewById<TextView>(R.id.tv_content).text = "新的提现任务\n$taskDesc"
        contentView.findViewById<TextView>(R.id.btn_positive).apply {
            text = "去完成"
            setOnClickListener(`WithdrawTaskDialog$1`(this@WithdrawTaskDialog))
        }
        // Hides the close button, so the task button is the only button the popup shows.
        contentView.findViewById<View>(R.id.btn_close).visibility = GONE
    }
}

/** The task button's click listener: accepts the task. */
class `WithdrawTaskDialog$1`(val dialog: WithdrawTaskDialog) : View.OnClickListener {
    override fun onClick(view: View) = ClickWeaver.click(this, view, ::WithdrawTaskDialog1ThrowingInvoker)

    companion object {
        @JvmStatic
        @Throws(Throwable::class)
        fun onThrowing(target: `WithdrawTaskDialog$1`, view: View, joinPoint: JoinPoint) {
            WithdrawTaskDialog1ClickInvoker(arrayOf(target, view, joinPoint)).invoke(null)
        }

        @JvmStatic
        fun onClick(target: `WithdrawTaskDialog$1`, view: View, joinPoint: JoinPoint) {
            target.dialog.dismiss()
        }
    }
}

/*
 * Shows the lottery's prize in the shared reward layout and lets the user take it or close it. The
 * prize text is the money string on its own line, so "1.5" reads as 1.5元. The receive button's
 * listener goes through ClickWeaver like the other popups; it dismisses and then calls onReceive.
 * The close button's listener only dismisses, so onReceive never runs when the user closes.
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

/** The nine-grid lottery's draw result. */
@SuppressLint("ViewConstructor")
class NineLotteryResultDialog(
    activity: Activity,
    private val money: String,
    val onReceive: () -> Unit
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_reward

    override fun onCreate() {
        super.onCreate()
        contentView.findViewById<TextView>(R.id.tv_content).text = "恭喜获得\n${money}元"
        contentView.findViewById<TextView>(R.id.btn_positive).apply {
            text = "开心收下"
            setOnClickListener(`NineLotteryResultDialog$1`(this@NineLotteryResultDialog))
        }
        contentView.findViewById<View>(R.id.btn_close).setOnClickListener(`NineLotteryResultDialog$2`(this))
    }
}

/** The receive button's click listener: closes the result and runs onReceive. */
class `NineLotteryResultDialog$1`(val dialog: NineLotteryResultDialog) : View.OnClickListener {
    override fun onClick(view: View) = ClickWeaver.click(this, view, ::NineLotteryResultDialog1ThrowingInvoker)

    companion object {
        @JvmStatic
        @Throws(Throwable::class)
        fun onThrowing(target: `NineLotteryResultDialog$1`, view: View, joinPoint: JoinPoint) {
            // Wraps target, view and join point in a NineLotteryResultDialog1ClickInvoker and
            // invokes it with no values.
            NineLotteryResultDialog1ClickInvoker(arrayOf(target, view, joinPoint)).invoke(null)
        }

        @JvmStatic
        fun onClick(target: `NineLotteryResultDialog$1`, view: View, joinPoint: JoinPoint) {
            // Dismisses before onReceive, so whatever onReceive does happens with this popup
            // already gone.
            target.dialog.dismiss()
            target.dialog.onReceive()
        }
    }
}

/** The close button's click listener. */
class `NineLotteryResultDialog$2`(val dialog: NineLotteryResultDialog) : View.OnClickListener {
    override fun onClick(view: View) = ClickWeaver.click(this, view, ::NineLotteryResultDialog2ThrowingInvoker)

    companion object {
        @JvmStatic
        @Throws(Throwable::class)
        fun onThrowing(target: `NineLotteryResultDialog$2`, view: View, joinPoint: JoinPoint) {
            NineLotteryResultDialog2ClickInvoker(arrayOf(target, view, joinPoint)).invoke(null)
        }

        @JvmStatic
        fun onClick(target: `NineLotteryResultDialog$2`, view: View, joinPoint: JoinPoint) {
            target.dialog.dismiss()
        }
    }
}

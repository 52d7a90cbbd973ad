/*
 * Shows a red-paper popup for one ad position and, once it is opened, the ad for that position.
 * The popup inflates the shared reward layout and wires its two buttons to listener classes. Each
 * listener's onClick hands itself, the view and an invoker factory to ClickWeaver. Its companion
 * holds onThrowing, which wraps the same three values in a click invoker, and onClick, which does
 * the work. activity and positionId stay public so the open listener can reach them.
 */
package com.garrilix.feed.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.feed.R
import com.lxj.xpopup.core.CenterPopupView
import org.aspectj.lang.JoinPoint
import unnamed.AdListener
import unnamed.ClickWeaver

/** The red paper presented for an ad position: opening it shows that position's ad. */
@SuppressLint("ViewConstructor")
class ADPlanRedPaperDialog(val activity: Activity, val positionId: Int) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int = R.layout.dialog_reward

    override fun onCreate() {
        super.onCreate()
        contentView.findViewById<TextView>(R.id.tv_content).text = "恭喜获得一个红包"
        contentView.findViewById<TextView>(R.id.btn_positive).apply {
            text = "开"
            // The qualified this is needed because inside apply a bare this is the TextView.
            setOnClickListener(`ADPlanRedPaperDialog$1`(this@ADPlanRedPaperDialog))
        }
        contentView.findViewById<View>(R.id.btn_close).setOnClickListener(`ADPlanRedPaperDialog$2`(this))
    }
}

/** The open button's click listener: closes the red paper and shows the ad. */
class `ADPlanRedPaperDialog$1`(val dialog: ADPlanRedPaperDialog) : View.OnClickListener {
    override fun onClick(view: View) = ClickWeaver.click(this, view, ::ADPlanRedPaperDialog1ThrowingInvoker)

    companion object {
        @JvmStatic
        @Throws(Throwable::class)
        fun onThrowing(target: `ADPlanRedPaperDialog$1`, view: View, joinPoint: JoinPoint) {
            // Wraps target, view and join point in an ADPlanRedPaperDialog1ClickInvoker and
            // invokes it with no values.
            ADPlanRedPaperDialog1ClickInvoker(arrayOf(target, view, joinPoint)).invoke(null)
        }

        @JvmStatic
        fun onClick(target: `ADPlanRedPaperDialog$1`, view: View, joinPoint: JoinPoint) {
            val dialog = target.dialog
            // The popup is dismissed before the ad is asked for, so it is gone whether or not an
            // ad shows. The position goes to the presenter as text, 7 as "7", and the listener
            // ignores both show and close.
            dialog.dismiss()
            BestInterFullRewardAdPresenter.getInstance(dialog.activity)
                .showAd(dialog.activity, dialog.positionId.toString(), object : AdListener {
                    override fun onAdShow() {}
                    override fun onAdClose() {}
                })
        }
    }
}

/** The close button's click listener. */
class `ADPlanRedPaperDialog$2`(val dialog: ADPlanRedPaperDialog) : View.OnClickListener {
    override fun onClick(view: View) = ClickWeaver.click(this, view, ::ADPlanRedPaperDialog2ThrowingInvoker)

    companion object {
        @JvmStatic
        @Throws(Throwable::class)
        fun onThrowing(target: `ADPlanRedPaperDialog$2`, view: View, joinPoint: JoinPoint) {
            ADPlanRedPaperDialog2ClickInvoker(arrayOf(target, view, joinPoint)).invoke(null)
        }

        @JvmStatic
        fun onClick(target: `ADPlanRedPaperDialog$2`, view: View, joinPoint: JoinPoint) {
            // Closing only dismisses; no ad is asked for.
            target.dialog.dismiss()
        }
    }
}

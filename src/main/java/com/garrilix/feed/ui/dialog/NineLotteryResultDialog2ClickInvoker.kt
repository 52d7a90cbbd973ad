package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.BaseInvoker

/**
 * Passes the captured target, view and join point on to the woven click body.
 */
class NineLotteryResultDialog2ClickInvoker(args: Array<Any?>) : BaseInvoker(args) {

    override fun invoke(values: Array<Any?>?): Any? {
        // Casts assume args holds target, View, JoinPoint in that order; values is never read
        // here.
        val target = args[0] as `NineLotteryResultDialog$2`
        `NineLotteryResultDialog$2`.onClick(
            target,
            args[1] as View,
            args[2] as JoinPoint
        )
        return null
    }
}

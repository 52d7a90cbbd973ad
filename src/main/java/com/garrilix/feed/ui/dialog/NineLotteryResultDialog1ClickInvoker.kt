package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.BaseInvoker

/**
 * Passes the captured target, view and join point on to the woven click body.
 */
class NineLotteryResultDialog1ClickInvoker(args: Array<Any?>) : BaseInvoker(args) {

    override fun invoke(values: Array<Any?>?): Any? {
        // Only the captured args are read; values is ignored. Slots must hold target, View,
        // JoinPoint, else ClassCastException.
        val target = args[0] as `NineLotteryResultDialog$1`
        `NineLotteryResultDialog$1`.onClick(
            target,
            args[1] as View,
            args[2] as JoinPoint
        )
        return null
    }
}

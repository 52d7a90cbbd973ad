package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.BaseInvoker

/**
 * Passes the captured target, view and join point on to the woven click body.
 */
class WithdrawTaskDialog1ClickInvoker(args: Array<Any?>) : BaseInvoker(args) {

    override fun invoke(values: Array<Any?>?): Any? {
        // Reads args only, never values; a null or mistyped slot fails the non-null cast.
        val target = args[0] as `WithdrawTaskDialog$1`
        `WithdrawTaskDialog$1`.onClick(
            target,
            args[1] as View,
            args[2] as JoinPoint
        )
        return null
    }
}

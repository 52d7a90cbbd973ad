package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.BaseInvoker

/**
 * Passes the captured target, view and join point on to the woven click body.
 */
class WithdrawTaskDialog1ThrowingInvoker(args: Array<Any?>) : BaseInvoker(args) {

    /**
     * Declared for Java callers; whatever onThrowing throws leaves invoke as is.
     */
    @Throws(Throwable::class)
    override fun invoke(values: Array<Any?>?): Any? {
        // Slot order is target, View, JoinPoint.
        val target = args[0] as `WithdrawTaskDialog$1`
        `WithdrawTaskDialog$1`.onThrowing(
            target,
            args[1] as View,
            args[2] as JoinPoint
        )
        return null
    }
}

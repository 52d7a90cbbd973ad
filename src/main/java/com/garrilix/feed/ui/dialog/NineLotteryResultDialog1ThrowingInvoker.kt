package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.BaseInvoker

/**
 * Passes the captured target, view and join point on to the woven click body.
 */
class NineLotteryResultDialog1ThrowingInvoker(args: Array<Any?>) : BaseInvoker(args) {

    /**
     * Declared so Java callers know that whatever onThrowing raises passes through uncaught.
     */
    @Throws(Throwable::class)
    override fun invoke(values: Array<Any?>?): Any? {
        // values is ignored; only args counts.
        val target = args[0] as `NineLotteryResultDialog$1`
        `NineLotteryResultDialog$1`.onThrowing(
            target,
            args[1] as View,
            args[2] as JoinPoint
        )
        return null
    }
}

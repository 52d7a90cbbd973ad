package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.BaseInvoker

/**
 * Passes the captured target, view and join point on to the woven click body.
 */
class ADPlanRedPaperDialog1ThrowingInvoker(args: Array<Any?>) : BaseInvoker(args) {

    /**
     * No catch here: a Throwable from onThrowing propagates, and this declares it for Java
     * callers.
     */
    @Throws(Throwable::class)
    override fun invoke(values: Array<Any?>?): Any? {
        val target = args[0] as `ADPlanRedPaperDialog$1`
        `ADPlanRedPaperDialog$1`.onThrowing(
            target,
            args[1] as View,
            args[2] as JoinPoint
        )
        return null
    }
}

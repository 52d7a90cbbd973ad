package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.BaseInvoker

/**
 * Passes the captured target, view and join point on to the woven click body.
 */
class ADPlanRedPaperDialog2ThrowingInvoker(args: Array<Any?>) : BaseInvoker(args) {

    /**
     * Lets anything onThrowing raises reach Java callers as a declared exception.
     */
    @Throws(Throwable::class)
    override fun invoke(values: Array<Any?>?): Any? {
        // values is unused; args order matters.
        val target = args[0] as `ADPlanRedPaperDialog$2`
        `ADPlanRedPaperDialog$2`.onThrowing(
            target,
            args[1] as View,
            args[2] as JoinPoint
        )
        return null
    }
}

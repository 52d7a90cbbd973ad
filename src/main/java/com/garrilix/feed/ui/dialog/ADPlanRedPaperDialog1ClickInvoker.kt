package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.BaseInvoker

/**
 * Passes the captured target, view and join point on to the woven click body.
 */
class ADPlanRedPaperDialog1ClickInvoker(args: Array<Any?>) : BaseInvoker(args) {

    override fun invoke(values: Array<Any?>?): Any? {
        // args must be ordered target, View, JoinPoint; a wrong type fails the cast with
        // ClassCastException.
        val target = args[0] as `ADPlanRedPaperDialog$1`
        `ADPlanRedPaperDialog$1`.onClick(
            target,
            args[1] as View,
            args[2] as JoinPoint
        )
        return null
    }
}

package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.BaseInvoker

/**
 * Passes the captured target, view and join point on to the woven click body.
 */
class ADPlanRedPaperDialog2ClickInvoker(args: Array<Any?>) : BaseInvoker(args) {

    override fun invoke(values: Array<Any?>?): Any? {
        // Expects args as target, View, JoinPoint; values goes unread and the caller always gets
        // null.
        val target = args[0] as `ADPlanRedPaperDialog$2`
        `ADPlanRedPaperDialog$2`.onClick(
            target,
            args[1] as View,
            args[2] as JoinPoint
        )
        return null
    }
}

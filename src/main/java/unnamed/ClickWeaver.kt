/*
 * Builds an AspectJ join point for the execution of the target's onClick(View) method, with the
 * target as both this and target and the view as its argument. It then hands target, view and join
 * point to the given invoker factory and invokes the result with no values.
 */
package unnamed

import android.view.View
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

/** Runs a click as the woven code does: captures target, view and join point for the invokers. */
object ClickWeaver {
    fun click(target: Any, view: View, throwingInvoker: (Array<Any?>) -> BaseInvoker) {
        val type = target.javaClass
        val factory = Factory("${type.simpleName}.kt", type)
        val signature = factory.makeMethodSig("1", "onClick", type.name, "android.view.View", "view", "", "void")
        val staticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, signature, 0)
        throwingInvoker(arrayOf(target, view, Factory.makeJP(staticPart, target, target, view))).invoke(null)
    }
}

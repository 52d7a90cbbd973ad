/*
 * Subclasses keep their constructor arguments in args and do their work in invoke, which may
 * throw.
 */
package unnamed

/** A captured call: the arguments it was captured with, and what runs it. */
abstract class BaseInvoker(val args: Array<Any?>) {
    @Throws(Throwable::class)
    abstract fun invoke(values: Array<Any?>?): Any?
}

/*
 * Base class that lets hand-written bindings join the data-binding machinery: it tags the root
 * view and answers the library's rebind hooks, and subclasses override executeBindings when they
 * have data to show.
 */
package androidx.databinding

import android.view.View

/** Base of the bindings written by hand in place of the data-binding compiler's output. */
abstract class HandWrittenBinding(component: DataBindingComponent?, root: View, localFieldCount: Int = 0) :
    ViewDataBinding(component, root, localFieldCount) {

    init {
        // Stores this binding on its root view so the library can find it from that view.
        setRootTag(root)
    }

    override fun executeBindings() {}

    override fun invalidateAll() {
        // requestRebind schedules executeBindings for a later frame instead of running it now.
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = true

    /**
     * Returning true makes the library rebind whenever a field registered through
     * updateLiveDataRegistration changes.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = true

    /**
     * No variable can be set by id; subclasses expose typed properties instead.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
}

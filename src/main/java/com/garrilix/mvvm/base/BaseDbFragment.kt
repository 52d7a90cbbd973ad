/*
 * Creates the data binding by reflection on the subclass's declared DB type, instead of from a
 * layout id.
 */
package com.garrilix.mvvm.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

/**
 * Like [BaseVmDbFragment], but the binding comes from the static inflate of DB's own class.
 */
abstract class BaseDbFragment<VM : ViewModel, DB : ViewDataBinding> : BaseVmDbFragment<VM, DB>() {

    /**
     * Returns 0 because createDatabind here never reads a layout id.
     */
    override fun layoutId(): Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun createDatabind(inflater: LayoutInflater, container: ViewGroup?): DB {
        // This works only when the concrete fragment extends this class directly with real type
        // arguments; otherwise the casts throw.
        val clazz = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<DB>
        return clazz.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
            .invoke(null, inflater, container, false) as DB
    }
}

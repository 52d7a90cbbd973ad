// Stub of the MultiType library, which no registry serves: a RecyclerView adapter that shows
// each item with the binder registered for the item's class.
package me.drakeet.multitype

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ItemViewBinder<T, VH : RecyclerView.ViewHolder> {
    abstract fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH

    abstract fun onBindViewHolder(holder: VH, item: T)
}

class MultiTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<*> = emptyList<Any>()
    private val classes = ArrayList<Class<*>>()
    private val binders = ArrayList<ItemViewBinder<Any?, RecyclerView.ViewHolder>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> register(clazz: Class<T>, binder: ItemViewBinder<T, *>) {
        classes += clazz
        binders += binder as ItemViewBinder<Any?, RecyclerView.ViewHolder>
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = classes.indexOf(items[position]!!.javaClass)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        binders[viewType].onCreateViewHolder(LayoutInflater.from(parent.context), parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        binders[holder.itemViewType].onBindViewHolder(holder, items[position])
}

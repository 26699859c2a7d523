package com.belroto.meb.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

/**
 * Shows a list of [IBaseAdapterItemWithDiffCallback]s, each on a view of its own layout, bound with
 * [presenter], which takes the items' taps. New items replace the old ones through their diff.
 */
class BindableRecyclerViewAdapter(
    items: List<IBaseAdapterItemWithDiffCallback>? = emptyList(),
    val presenter: Any? = null
) : RecyclerView.Adapter<BindableRecyclerViewAdapter.Holder>() {

    /**
     * The view of one item, with its binding.
     */
    class Holder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    var items: List<IBaseAdapterItemWithDiffCallback> = items.orEmpty().toList()
        private set

    fun setItems(newItems: List<IBaseAdapterItemWithDiffCallback>) {
        val old = items
        items = newItems.toList()
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition].areItemsTheSame(items[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition].areContentsTheSame(items[newPosition])
        }).dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].getLayoutId()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = items[position].bind(holder.binding.root, presenter)
}

package com.belroto.meb.view.viewmodel

import androidx.databinding.BaseObservable

/**
 * A view model that gives a list its items: [item] holds them; [itemList] is a copy to hand to an
 * adapter. [initItem] starts the list again; [notifyData] tells observers it changed.
 */
open class BaseRecyclerviewAdapterItemViewModel : BaseObservable() {

    val item: MutableList<IBaseAdapterItemWithDiffCallback> = arrayListOf()

    val itemList: List<IBaseAdapterItemWithDiffCallback>
        get() = item.toList()

    open fun initItem() {
        item.clear()
    }

    fun notifyData() = notifyChange()
}

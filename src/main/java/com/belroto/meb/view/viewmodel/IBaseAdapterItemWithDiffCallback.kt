package com.belroto.meb.view.viewmodel

/**
 * An item of a recycler view's list: the layout it is drawn with, and how a list differ tells
 * whether two items are the same row and whether that row's contents changed.
 */
interface IBaseAdapterItemWithDiffCallback {

    fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean

    fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean

    fun getLayoutId(): Int
}

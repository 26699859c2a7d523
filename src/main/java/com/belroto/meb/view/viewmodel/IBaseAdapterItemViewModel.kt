package com.belroto.meb.view.viewmodel

/**
 * An item of a recycler view's list: the layout it is drawn with, and how a list differ tells
 * whether two items are the same row and whether that row's contents changed. By default an item
 * is only the same as itself.
 */
interface IBaseAdapterItemViewModel {

    fun getLayoutId(): Int

    fun isSameItem(otherViewModel: IBaseAdapterItemViewModel): Boolean = this === otherViewModel

    fun isContentSame(otherViewModel: IBaseAdapterItemViewModel): Boolean = this === otherViewModel
}

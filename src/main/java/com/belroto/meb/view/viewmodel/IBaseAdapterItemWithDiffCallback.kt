package com.belroto.meb.view.viewmodel

import android.view.View

/**
 * An item of a recycler view's list: the layout it is drawn with, and how a list differ tells
 * whether two items are the same row and whether that row's contents changed. [bind] shows the
 * item on a view of its layout, with the list's presenter taking its taps.
 */
interface IBaseAdapterItemWithDiffCallback {

    fun areItemsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean

    fun areContentsTheSame(item: IBaseAdapterItemWithDiffCallback): Boolean

    fun getLayoutId(): Int

    fun bind(view: View, presenter: Any?) {}
}

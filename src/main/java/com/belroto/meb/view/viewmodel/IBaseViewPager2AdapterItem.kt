package com.belroto.meb.view.viewmodel

import androidx.fragment.app.Fragment

/**
 * An item of a paged list: the layout of its cell, the fragment of its page, and how a list differ
 * tells whether two items are the same page and whether that page's contents changed.
 */
interface IBaseViewPager2AdapterItem {

    fun areViewPager2ItemsTheSame(item: IBaseViewPager2AdapterItem): Boolean

    fun areViewPager2ContentsTheSame(item: IBaseViewPager2AdapterItem): Boolean

    fun createViewPager2ItemFragment(): Fragment

    fun getLayoutId(): Int
}

package com.belroto.meb.store.mainstore.buffet

import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter
import unnamed.BookType

/**
 * What the buffet tab's rows ask of its presenter: a store tab's loads and taps, and the tap on a
 * row of the most read books of one kind, which opens all the buffet's books of that kind.
 */
interface IBuffetPresenter : INewStoreTabPresenter {

    fun onBookTypeClick(bookType: BookType)
}

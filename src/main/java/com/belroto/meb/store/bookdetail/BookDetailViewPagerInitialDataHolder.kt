package com.belroto.meb.store.bookdetail

import java.io.Serializable

/**
 * The saved state of a book detail page: the data it opened with.
 */
class BookDetailViewPagerInitialDataHolder(val page: BookDetailInitialData) : Serializable

package com.belroto.meb.store.bookdetail

import java.io.Serializable

/**
 * What the book detail screen opens with: the book, as much as the opening screen knows of it, and
 * whether it is opened from a promotion.
 */
data class BookDetailInitialData(
    val bookId: Int,
    val bookName: String? = null,
    val authorName: String? = null,
    val thumbnailUrl: String? = null,
    val hasMore: Boolean = false,
    val isPromotion: Boolean = false
) : Serializable

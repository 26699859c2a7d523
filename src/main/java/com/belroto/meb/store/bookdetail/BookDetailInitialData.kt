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
) : Serializable {

    /**
     * The scanner's form, by place: the book, its name and its cover, then places for what the
     * detail screen takes from the server instead (the price to show, the promotion code and the
     * subscription package among them), which it leaves out.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        bookId: Int, bookName: String?, thumbnailUrl: String?, p4: Any?, p5: Any?, p6: Any?, p7: Any?, p8: Any?,
        price: Double?, p10: Any?, promoCode: String?, subsPackageId: Int?, p13: Any?, p14: Any?, p15: Any?, p16: Any?, p17: Any?
    ) : this(bookId, bookName, null, thumbnailUrl)
}

/*
 * Turns search response records into Book models, putting a default (0, 0.0, empty text or false)
 * in each field whose response value is null or cannot be parsed. toBusinessModels maps a whole
 * list by calling toBusinessModel on each record in turn.
 */
package com.belroto.meb.dataaccess.webservice.search.response

import unnamed.Book
import unnamed.CollectionUtil

internal fun BookSearchResult.toBusinessModel(): Book {
    val ratingCount = this.rating_count ?: 0
    val ratingTotal = this.rating_total?.toDouble() ?: 0.0
    return Book(book_id ?: 0).apply {
        // The average rating is the rating total divided by the rating count, for example 45 / 10
        // = 4.5; a zero count gives 0.0 rather than dividing by zero.
        val rating = if (ratingCount == 0) {
            0.0
        } else {
            ratingTotal / ratingCount
        }
        this.bookName = this@toBusinessModel.book_name ?: ""
        this.categoryId = this@toBusinessModel.category_id ?: 0
        this.categoryName = this@toBusinessModel.category_name ?: ""
        this.author = this@toBusinessModel.book_author ?: ""
        // The publisher id arrives as text, so null or non-numeric text gives 0.
        this.publisherId = (this@toBusinessModel.user_id_publisher?.toIntOrNull() ?: 0)
        this.publisherName = this@toBusinessModel.book_publisher ?: ""
        this.fileType = this@toBusinessModel.file_type
        // Null, empty and whitespace-only paths all become empty text.
        this.thumbnailPath = if (!this@toBusinessModel.book_thumbnail_path.isNullOrBlank()) {
            this@toBusinessModel.book_thumbnail_path ?: ""
        } else ""
        this.ratingCount = ratingCount
        this.rating = rating
        this.priceBaht = this@toBusinessModel.book_baht_price?.toDouble() ?: 0.0
        this.priceDollar = this@toBusinessModel.book_dollar_price?.toDouble() ?: 0.0
        this.priceCover = this@toBusinessModel.book_cover_price?.toDouble() ?: 0.0
        // Each hall flag is true only when the value is exactly 1, so null, 0 or 2 give false; the
        // later flags follow the same rule.
        this.hallAward = (this@toBusinessModel.hall_award == 1)
        this.hallBestSeller = (this@toBusinessModel.hall_bestseller == 1)
        this.hallMovie = (this@toBusinessModel.hall_movie == 1)
        this.subsId = this@toBusinessModel.subs_id ?: 0
        this.subsName = this@toBusinessModel.subs_name ?: ""
        this.flexiblePricingEnable = (this@toBusinessModel.flexible_pricing_enable == 1)
        this.flexiblePricingDescription = this@toBusinessModel.flexible_pricing_description
                ?: ""
        this.adultOnly = (this@toBusinessModel.adult_only == 1)
        this.hasSubsPackage = (this@toBusinessModel.has_subs_package == 1)
        this.quotaMaxOrderSuccess = CollectionUtil.orZero(this@toBusinessModel.quota_max_order_success)
        this.quotaUsedOrderSuccess = CollectionUtil.orZero(this@toBusinessModel.quota_used_order_success)
        // The promotion and original prices arrive as text, and text that does not parse as a
        // double gives 0.0.
        this.promotionPriceBaht = CollectionUtil.orEmpty(this@toBusinessModel.promotion_price_baht).toDoubleOrNull() ?: 0.0
        this.promotionPriceDollar = CollectionUtil.orEmpty(this@toBusinessModel.promotion_price_dollar).toDoubleOrNull() ?: 0.0
        this.originalPriceBaht = CollectionUtil.orEmpty(this@toBusinessModel.original_price_baht).toDoubleOrNull() ?: 0.0
        this.originalPriceDollar = CollectionUtil.orEmpty(this@toBusinessModel.original_price_dollar).toDoubleOrNull() ?: 0.0
        this.promotionEndDate_ = this@toBusinessModel.promotion_end_date
        // Comma-separated ids; entries that are not numbers become 0
        this@toBusinessModel.package_book_id?.let {
            if (it.isNotBlank()) {
                this.packageBookIdList = it.split(",").map { bookId -> bookId.toIntOrNull() ?: 0 }
            }
        }
        this.articleCode = this@toBusinessModel.article_code
    }
}

/**
 * The result keeps the input order, and an empty list gives an empty list.
 */
internal fun List<BookSearchResult>.toBusinessModels(): List<Book> {
    val books = mutableListOf<Book>()
    this.forEach {
        books.add(it.toBusinessModel())
    }
    return books
}

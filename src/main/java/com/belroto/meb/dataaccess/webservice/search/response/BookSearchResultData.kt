package com.belroto.meb.dataaccess.webservice.search.response

/**
 * One book in a search response, as the server sends it: flags are 0 or 1, the publisher id and
 * the prices of a promotion are text, and any field may be missing.
 */
data class BookSearchResult(
    val book_id: Int?,
    val book_name: String?,
    val book_author: String?,
    val user_id_publisher: String?,
    val book_publisher: String?,
    val category_id: Int?,
    val category_name: String?,
    val file_type: String?,
    val book_thumbnail_path: String?,
    val rating_total: Int?,
    val rating_count: Int?,
    val book_baht_price: Double?,
    val book_dollar_price: Double?,
    val book_cover_price: Double?,
    val hall_award: Int?,
    val hall_bestseller: Int?,
    val hall_movie: Int?,
    val subs_id: Int?,
    val subs_name: String?,
    val has_subs_package: Int?,
    val flexible_pricing_enable: Int?,
    val flexible_pricing_description: String?,
    val adult_only: Int?,
    val quota_max_order_success: Int?,
    val quota_used_order_success: Int?,
    val promotion_price_baht: String?,
    val promotion_price_dollar: String?,
    val original_price_baht: String?,
    val original_price_dollar: String?,
    val promotion_end_date: String?,
    val package_book_id: String?,
    val article_code: String?
)

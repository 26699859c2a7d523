package com.belroto.meb.dataaccess.webservice.store.model.book

/**
 * One store item as the server sends it, shown by its cover book. Numbers of the item's own come as
 * text; flags come as 1 or 0.
 */
data class ItemBookData(
    val item_id: Int?,
    val cover_book_id: Int?,
    val item_name: String?,
    val item_author: String?,
    val item_publisher: String?,
    val user_id_publisher: Int?,
    val category_id: String?,
    val category_name: String?,
    val item_cover_price: String?,
    val item_baht_price: String?,
    val item_dollar_price: String?,
    val item_ratings: String?,
    val rating_count: Int?,
    val file_type: String?,
    val has_struct: Int?,
    val book_thumbnail_path: String?,
    val thumbnail_edition: Int?,
    val has_subs_package: Int?,
    val subs_id: Int?,
    val subs_name: String?,
    val article_code: String?,
    val category_code: String?,
    val publisher_code: String?,
    val author_code: String?,
    val hall_movie: Int?,
    val hall_award: Int?,
    val hall_bestseller: Int?,
    val flexible_pricing_enable: Int?,
    val flexible_pricing_description: String?,
    val promotion_benefit_type_list: List<String>?,
    val is_shop_campaign: Int?,
    val packages: List<ItemPackageData>?
)

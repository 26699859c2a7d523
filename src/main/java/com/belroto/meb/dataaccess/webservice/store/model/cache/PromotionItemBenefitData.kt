package com.belroto.meb.dataaccess.webservice.store.model.cache

import java.util.Date

/**
 * One benefit of a promotion; promotion_benefit_type says which of the fields it fills.
 */
data class PromotionItemBenefitData(
    val promotion_benefit_type: Int?,
    val promotion_price_baht: Double?,
    val promotion_price_dollar: Double?,
    val original_price_baht: Double?,
    val original_price_dollar: Double?,
    val item_id_to_get_free: Int?,
    val item_type_to_get_free: String?,
    val item_name: String?,
    val item_author: String?,
    val item_publisher: String?,
    val user_id_publisher: Int?,
    val category_id: String?,
    val category_name: String?,
    val cover_book_id: Int?,
    val subs_id: Int?,
    val subs_name: String?,
    val subs_issue_num: Int?,
    val has_subs_package: Boolean?,
    val file_type: String?,
    val has_struct: Boolean?,
    val not_sell_in_apple: Boolean?,
    val book_thumbnail_path: String?,
    val thumbnail_edition: Int?,
    val item_ratings: Double?,
    val rating_count: Int?,
    val item_cover_price: String?,
    val item_baht_price: String?,
    val item_dollar_price: String?,
    val article_code: String?,
    val category_code: String?,
    val publisher_code: String?,
    val author_code: String?,
    val hall_movie: Boolean?,
    val hall_award: Boolean?,
    val hall_bestseller: Boolean?,
    val reward_type_to_get_free: String?,
    val reward_amount_to_get_free: Int?,
    val reward_unit_to_get_free: String?,
    val promotion_price_t1c: Double?,
    val original_price_t1c: Double?,
    val limit_date: Date?
)

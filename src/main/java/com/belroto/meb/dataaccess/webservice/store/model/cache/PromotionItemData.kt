package com.belroto.meb.dataaccess.webservice.store.model.cache

import java.util.Date

/**
 * One promotion in the promotion-cache response: the items to buy, its benefits and its quotas.
 */
data class PromotionItemData(
    val promotion_id: Int?,
    val promotion_name: String?,
    val promotion_level: Int?,
    val app_id: String?,
    val sale_platform: String?,
    val promotion_start_date: Date?,
    val promotion_end_date: Date?,
    val promotion_item_to_buy_list: List<PromotionItemToBuyData>?,
    val promotion_benefit_list: List<PromotionItemBenefitData>?,
    val package_book_id: String?,
    val quota_max_order_success: Int?,
    val quota_used_order_success: Int?
)

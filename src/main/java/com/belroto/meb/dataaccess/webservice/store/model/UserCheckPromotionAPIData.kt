package com.belroto.meb.dataaccess.webservice.store.model

/**
 * The answer of a promotion check: for each book asked about, its order quota as it stands now.
 */
data class UserCheckPromotionAPIData(val promotionList: List<PromotionListByBookId>?) {

    /**
     * One book's promotion: how many orders it allows and how many were made.
     */
    data class PromotionListByBookId(
        val bookId: String?,
        val quotaMaxOrderSuccess: Int?,
        val quotaUsedOrderSuccess: Int?
    )
}

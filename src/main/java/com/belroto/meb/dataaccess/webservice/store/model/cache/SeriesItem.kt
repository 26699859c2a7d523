package com.belroto.meb.dataaccess.webservice.store.model.cache

/**
 * One series of the store's cached lists, shown by one of its books. Flags come as 1 or 0.
 */
data class SeriesItem(
    val bookId: Int?,
    val seriesId: Int?,
    val seriesName: String?,
    val userIdPublisher: Int?,
    val publisherName: String?,
    val bookThumbnailPath: String?,
    val isCompleted: Int?,
    val issueCount: Int?,
    val isShopCampaign: Int?
)

package com.belroto.meb.dataaccess.webservice.store.model.banner

/**
 * A banner as the store's server sends it: its picture and name, and what a tap does.
 */
data class BannerItemData(
    val action: String,
    val title: String,
    val value: String,
    val isExternal: Boolean,
    val bannerName: String,
    val imageUrl: String
)

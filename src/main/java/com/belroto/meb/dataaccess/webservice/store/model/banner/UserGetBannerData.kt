package com.belroto.meb.dataaccess.webservice.store.model.banner

/**
 * The banners and mini banners of a store page.
 */
data class UserGetBannerData(val bannerList: List<BannerItemData>?, val miniBannerList: List<BannerItemData>?)

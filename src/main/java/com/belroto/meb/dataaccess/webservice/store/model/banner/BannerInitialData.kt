package com.belroto.meb.dataaccess.webservice.store.model.banner

/**
 * The banners a store tab shows: those of its page kind and value.
 */
class BannerInitialData(val appPageEnum: AppPageEnum, val value: BannerValueEnum)

package com.belroto.meb.dataaccess.webservice.store.model.banner

/**
 * Which of a page's banners are asked for.
 */
enum class BannerValueEnum {
    ALL
}

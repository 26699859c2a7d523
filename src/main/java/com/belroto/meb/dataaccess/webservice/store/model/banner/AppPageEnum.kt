package com.belroto.meb.dataaccess.webservice.store.model.banner

/**
 * The kind of store page banners are asked for.
 */
enum class AppPageEnum {
    CATEGORY_GROUP
}

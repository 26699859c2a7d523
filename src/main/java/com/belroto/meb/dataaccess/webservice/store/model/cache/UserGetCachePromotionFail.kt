/*
 * Two singleton failure cases for fetching the cached promotion data.
 */
package com.belroto.meb.dataaccess.webservice.store.model.cache

sealed class UserGetCachePromotionFail {
    object InternetFail : UserGetCachePromotionFail()
    object BookEmpty : UserGetCachePromotionFail()
}

package com.belroto.meb.dataaccess.webservice.user.model.wishList

/**
 * Why a page of a wish or follow list could not be had.
 */
data class UserGetItemListDataFail(val message: String)

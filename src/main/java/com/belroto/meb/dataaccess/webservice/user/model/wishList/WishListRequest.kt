package com.belroto.meb.dataaccess.webservice.user.model.wishList

/**
 * A request of the "WishList" service: the user's token and what the method asks for.
 */
data class WishListRequest(
    val token: String,
    val type: Int? = null,
    val page: Int? = null,
    val amount: Int? = null,
    val book_id: Int? = null,
    val is_adding: Boolean? = null,
    val description: String? = null,
    val rating: Double? = null
)

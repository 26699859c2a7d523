package com.belroto.meb.dataaccess.webservice.user.model.wishList

import unnamed.WishListEntry

/**
 * The user's lists as the server keeps them: wished books, followed books, followed series that are
 * complete, books recommended from them, and the sections of books shown with them.
 */
data class WishAndFollowListData(
    val wish_list: List<WishListEntry>? = null,
    val follow_list: List<WishListEntry>? = null,
    val completed_list: List<WishListEntry>? = null,
    val recommended_list: List<WishListEntry>? = null,
    val book_sections: List<WishListEntry>? = null
)
